/*
 * Drives the brick-breaker game through the GameHarness helpers and checks what the player sees at
 * start, while aiming, during a volley, after a recall and while paused. Each test begins with
 * start(12). It reads game state through act and changes it through run, press, pointAt and shoot.
 * Frame counts and waitFor limits set how long play runs before a check.
 */
package za.co.solrarix.brickbreaker;

import com.jme3.math.FastMath;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import org.junit.jupiter.api.Test;
import za.co.solrarix.brickbreaker.game.BallControl;
import za.co.solrarix.brickbreaker.game.BrickControl;
import za.co.solrarix.brickbreaker.game.Game;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Start, aim, shoot, recall and pause. */
class StartTest extends GameHarness {

    @Test
    void startShowsTheBoardAFirstRowOfHealthOneAndThePlayer() {
        start(12);
        // The filter drops level children with no Game.TYPE value, and a set is compared, so the
        // order and repeats of the four bounds don't matter.
        assertEquals(Set.of(Game.TYPE_FLOOR, Game.TYPE_ROOF, Game.TYPE_LEFTWALL, Game.TYPE_RIGHTWALL),
                act(() -> app.game.getLevelNode().getChildren().stream().map(s -> s.getUserData(Game.TYPE))
                        .filter(type -> type != null).collect(Collectors.toSet())));
        // At score 0 the row holds bricks only, each of health 1, and slides down to y 4.
        List<Spatial> bricks = with(BrickControl.class);
        assertEquals(5, bricks.size());
        // List equality: the bricks found by their control must be exactly the level children
        // named "static", in the same order.
        assertEquals(bricks, act(() -> app.game.getLevelNode().getChildren().stream()
                .filter(s -> "static".equals(s.getName())).collect(Collectors.toList())));
        for (Spatial brick : bricks) {
            assertEquals("1", text((Node) brick).getText());
        }
        assertTrue(act(() -> bricks.stream().allMatch(b -> y(b) == 4)), "the row slid down to y 4");
        assertEquals("x 1", label().getText());
        assertNotEquals(Spatial.CullHint.Always, act(() -> app.game.getLevelNode().getChild("line").getCullHint()));
        // The player node must hold exactly two children.
        assertEquals(2, act(() -> ((Node) app.game.getLevelNode().getChild("player")).getQuantity()));
    }

    @Test
    void aimTurnsThePlayerAndIsClampedOutsideTheValidAngles() {
        start(12);
        pointAt(2, 0);
        // The target lies 4.35 above and 2 right of the player, so the aim is atan2(4.35, 2) ≈
        // 1.140 rad. The player's z rotation is the aim minus π/2, about −0.431, so aiming
        // straight up gives 0.
        assertEquals(FastMath.atan2(4.35f, 2) - FastMath.HALF_PI, rotation(), 0.01f);
        assertEquals(Spatial.CullHint.Never, act(() -> app.game.getLevelNode().getChild("line").getCullHint()));

        // Below the player the angle is clamped to 0.2 rad, the line hidden and a click fires nothing.
        pointAt(4, -4.5f);
        // Clamped: 0.2 − 1.571 ≈ −1.371.
        assertEquals(0.2f - FastMath.HALF_PI, rotation(), 0.01f);
        assertHidden(act(() -> app.game.getLevelNode().getChild("line")));
        press("shoot");
        // Ten frames after the click, still no ball may exist.
        frames(10);
        assertTrue(with(BallControl.class).isEmpty());
        pointAt(-4, -4.2f);
        // The other bound: 2.9 − 1.571 ≈ 1.329, so valid aims lie from 0.2 to 2.9 rad.
        assertEquals(2.9f - FastMath.HALF_PI, rotation(), 0.01f);
    }

    @Test
    void aVolleyFiresItsBallsOneAfterAnotherThenHidesThePlayer() {
        start(12);
        // A second bullet makes the volley two balls, so the gap between shots can be observed.
        run(() -> app.player.addBulletToCount());
        Spatial first = shoot(0, 0);
        assertEquals(1, with(BallControl.class).size());
        assertEquals("1 x", label().getText());
        float y = act(() -> y(first));
        waitFor("the second ball", () -> on(BallControl.class).size() == 2, 1);
        // The first ball must have risen more than one unit while the second waited.
        assertTrue(act(() -> y(first)) > y + 1, "the first ball flies up");
        assertHidden(label());
        assertHidden(act(() -> app.game.getLevelNode().getChild("player")));
    }

    @Test
    void recallDropsTheBallsStopsTheVolleyAndEndsIt() {
        start(12);
        run(() -> app.player.addBulletToCount());
        Spatial ball = shoot();
        press("recall");
        assertEquals("true", act(() -> ball.getUserData(Game.DEAD)));
        frames(30);
        // Thirty frames after the recall, only the recalled ball exists: the second ball was never
        // fired.
        assertEquals(1, with(BallControl.class).size());
        waitFor("the volley to end", () -> app.player.getScore() == 1, 5);
        assertTrue(with(BallControl.class).isEmpty());
    }

    @Test
    void pauseStopsPlayUntilPressedAgain() {
        start(12);
        run(() -> app.player.addBulletToCount());
        Spatial ball = shoot();
        press("pause");
        float y = act(() -> y(ball));
        frames(30);
        // Exact equality: a paused ball must not move at all.
        assertEquals(y, act(() -> y(ball)));
        assertEquals(1, with(BallControl.class).size());
        hudShows(true, "paused");
        press("pause");
        // Unpausing lets the held second ball fire.
        waitFor("the second ball", () -> on(BallControl.class).size() == 2, 1);
        hudShows(false, "paused");
    }

    /**
     * The z Euler angle of the player's local rotation, in radians, the value the aim checks
     * compare.
     */
    float rotation() {
        return act(() -> {
            float[] angles = app.game.getLevelNode().getChild("player").getLocalRotation().toAngles(null);
            return angles[2];
        });
    }
}
