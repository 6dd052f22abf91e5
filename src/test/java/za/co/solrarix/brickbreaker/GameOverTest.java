/*
 * Drives game over, revive and the saved loot count through the real application, moving bricks
 * straight to low rows instead of waiting for them to descend, and pressing keys as the input
 * would.
 */
package za.co.solrarix.brickbreaker;

import com.solrarix.galago.sprite.Sprite;
import com.solrarix.galago.util.SpriteUtils;
import com.jme3.scene.Spatial;
import org.junit.jupiter.api.Test;
import za.co.solrarix.brickbreaker.game.BallControl;
import za.co.solrarix.brickbreaker.game.BrickControl;
import za.co.solrarix.brickbreaker.game.LootControl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Game over and revive, and the loot count kept between runs. */
class GameOverTest extends GameHarness {

    /** Brings the brick to the row at that height. */
    void bring(Spatial brick, float y) {
        // Keeps the brick's x and places it at height y, where the game's row checks see it.
        run(() -> SpriteUtils.move((Sprite) brick, brick.getLocalTranslation().x, y, 0));
    }

    @Test
    void aBrickOnTheBottomRowEndsTheGameAndRRevivesIt() {
        start(12);
        List<Spatial> bricks = with(BrickControl.class);
        Spatial ball = shoot();
        // Height -4 is the bottom row; it must end the game while the ball is still in flight, and
        // that ball must then be gone.
        bring(bricks.get(0), -4);
        waitFor("game over", () -> app.game.isGameOver(), 1);
        assertTrue(with(BallControl.class).isEmpty());
        assertTrue(act(() -> ball.getParent() == null));
        hudShows(true, "game over");
        press("revive");
        assertTrue(act(() -> app.game.isStarted() && !app.game.isGameOver()));
        // Revive removes the brick that reached the bottom.
        assertTrue(act(() -> bricks.get(0).getParent() == null));
        hudShows(false, "game over");
    }

    @Test
    void bricksCrossingTogetherEndTheGameOnceAndReviveKeepsTheRowAboveTheThreeLowest() {
        start(12);
        AtomicInteger gameOvers = new AtomicInteger();
        run(() -> app.game.setGameOverListener(gameOvers::incrementAndGet));
        List<Spatial> bricks = with(BrickControl.class);
        bring(bricks.get(0), -4);
        bring(bricks.get(1), -4);
        bring(bricks.get(2), -2);
        bring(bricks.get(3), -1);
        waitFor("game over", () -> app.game.isGameOver(), 1);
        frames(10);
        // Two bricks crossed together, yet the listener ran only once over ten more frames.
        assertEquals(1, gameOvers.get());
        press("revive");
        // Bricks 0 to 2, the three lowest, are gone after revive; brick 3 at -1 and brick 4, left
        // where it was, stay.
        assertEquals(List.of(true, true, true, false, false), act(() -> bricks.stream().map(b -> b.getParent() == null).toList()));
    }

    @Test
    void theLootCountIsReadBackByTheNextRun() {
        start(3);
        run(() -> app.game.doMoveToNextLevel());
        settle();
        Spatial star = with(LootControl.class).get(0);
        touch(shoot(), star);
        int loot = act(() -> app.getGameSaves().getGameData().getLevel());
        app.stop(true);
        // A new application with the same seed reads the saved value back and shows it after
        // "Loot".
        start(3);
        assertEquals(loot, act(() -> app.getGameSaves().getGameData().getLevel()));
        hudShows(true, "Loot " + loot);
    }
}
