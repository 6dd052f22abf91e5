/*
 * Exercises collisions and power keys on the live application. Each test starts a seeded game,
 * raises the score or level until a wanted pickup appears, then stands in for the physics by
 * calling collision directly or for the input by calling onAction and onAnalog. Checks read state
 * on the game's thread, and waits poll until timed effects such as the hit window, row slides and
 * powers finish.
 */
package za.co.solrarix.brickbreaker;

import com.solrarix.galago.sprite.Sprite;
import com.solrarix.galago.util.SpriteUtils;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import za.co.solrarix.brickbreaker.game.BallControl;
import za.co.solrarix.brickbreaker.game.BrickControl;
import za.co.solrarix.brickbreaker.game.DoubleBouncePickupControl;
import za.co.solrarix.brickbreaker.game.Game;
import za.co.solrarix.brickbreaker.game.LaserPickupControl;
import za.co.solrarix.brickbreaker.game.LootControl;
import za.co.solrarix.brickbreaker.game.PickupControl;
import za.co.solrarix.brickbreaker.game.ReversePickupControl;
import za.co.solrarix.brickbreaker.game.ShakePickupControl;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What follows when bodies touch, and the power keys. The seeds are picked so that the pickup
 * a test needs comes within a few levels.
 */
class PlayTest extends GameHarness {

    /** Health of a brick, as its number shows it. */
    static int health(Spatial brick) {
        // The number is the first BitmapText child of the brick's node.
        return Integer.parseInt(text((Node) brick).getText());
    }

    ColorRGBA colour(Spatial sprite) {
        // Cloned on the game's thread so the returned colour stays fixed when the material's
        // colour later changes.
        return act(() -> ((ColorRGBA) ((Sprite) sprite).getMaterial().getParam("Color").getValue()).clone());
    }

    /** Lets every ball in flight reach the floor and waits until the volley has ended. */
    void endVolley() {
        Spatial floor = floor();
        int score = act(() -> app.player.getScore());
        // The volley ends when the player's score rises by one; each poll makes every visible ball
        // with a body touch the floor until then.
        waitFor("the volley to end", () -> {
            for (Spatial ball : on(BallControl.class)) {
                // A ball just fired meets the floor once its control has found its body.
                if (ball.getControl(BallControl.class).getRigidBodyControl() != null && ball.getCullHint() != Spatial.CullHint.Always) {
                    collide(ball, floor);
                }
            }
            return app.player.getScore() > score;
        }, 5);
        // The rows slide after a volley, so this waits before the caller reads positions.
        settle();
    }

    /** Scores from which rows offer powers, and two balls a volley. */
    Spatial powerPickup(long seed, Class<? extends Control> control) {
        start(seed);
        run(() -> {
            app.player.addScore(4);
            app.player.addBulletToCount();
        });
        // Levels up at most seven times until the pickup appears; the seed fixes which level that
        // is.
        return levelUpUntil(control);
    }

    /** Collects the pickup with a ball, then ends the volley. */
    void collect(Spatial pickup) {
        Spatial ball = shoot();
        touch(ball, pickup);
        // The pickup leaves the scene as soon as the ball touches it, before the volley ends.
        assertTrue(act(() -> pickup.getParent() == null));
        endVolley();
    }

    @Test
    void aBallTakesOneHealthAHitWindowAndDestroysABrickAtZero() {
        start(1);
        // Score 3 then one level up gives a board with bricks of health 1 and of more than 2.
        run(() -> app.player.addScore(3));
        run(() -> app.game.doMoveToNextLevel());
        settle();
        // The ball flies at a brick of health 1 on the lowest row, and the physics tells Main.
        Spatial weak = with(BrickControl.class).stream().filter(b -> health(b) == 1).min(Comparator.comparing(GameHarness::y)).get();
        // Aiming at the weak brick's x and up to height 3 sends the real ball into it, while the
        // strong brick is hit only by direct collide calls.
        Spatial ball = shoot(act(() -> weak.getLocalTranslation().x), 3);
        Spatial strong = with(BrickControl.class).stream().filter(b -> health(b) > 2).findFirst().get();
        int health = health(strong);
        ColorRGBA colour = colour(strong);
        // Two hits in one act fall in the same frame, so the second lands inside the hit window
        // and does no damage.
        float scale = act(() -> {
            collide(ball, strong);
            collide(ball, strong);
            return strong.getLocalScale().x;
        });
        assertEquals(health - 1, act(() -> health(strong)));
        // The hit also scales the brick up and changes its colour.
        assertTrue(scale > 1);
        assertNotEquals(colour, colour(strong));
        // Once the three-frame hit window closes, the next hit counts.
        waitFor("a second point of damage", () -> {
            collide(ball, strong);
            return health(strong) == health - 2;
        }, 1);
        // The flying ball takes the health-1 brick's last point, removing it.
        waitFor("the brick to go", () -> weak.getParent() == null, 2);
    }

    @Test
    void aBricksNumberShrinksWithItsDigits() {
        start(1);
        // Score 150 makes healths with one, two and three digits.
        run(() -> app.player.addScore(150));
        run(() -> app.game.doMoveToNextLevel());
        // Text size by digit count: 1 digit 0.4, 2 digits 0.35, 3 digits 0.3.
        Map<Integer, Float> sizes = Map.of(1, 0.4f, 2, 0.35f, 3, 0.3f);
        waitFor("each number sized by its digits", () -> on(BrickControl.class).stream().map(b -> text((Node) b))
                .allMatch(text -> sizes.get(text.getText().length()) == text.getSize()), 1);
        // All three digit counts must be on the board, so each size is really checked.
        assertEquals(sizes.keySet(), act(() -> on(BrickControl.class).stream()
                .map(b -> text((Node) b).getText().length()).collect(Collectors.toSet())));
    }

    /**
     * A ball landing at x -2 brings the player to -2 with label "x 1"; at 2 the player goes to 2
     * with "1 x"; at 4.2 the player is expected at 0 with "1 x".
     */
    @ParameterizedTest
    @CsvSource({"-2, -2, x 1", "2, 2, 1 x", "4.2, 0, 1 x"})
    void theVolleyEndsOnTheFloorAndThePlayerMovesToTheLastBall(float ballX, float playerX, String label) {
        start(12);
        List<Spatial> firstRow = with(BrickControl.class);
        Spatial ball = shoot();
        // A floor touch hides the ball at once; the volley ends only after the ball is moved to
        // the bottom at the chosen x.
        touch(ball, floor());
        assertHidden(ball);
        run(() -> SpriteUtils.move((Sprite) ball, ballX, -4, 0));
        // The score starts at 0, so the first finished volley makes it 1.
        waitFor("the volley to end", () -> app.player.getScore() == 1, 2);
        assertTrue(act(() -> ball.getParent() == null));
        assertEquals(playerX, act(() -> app.player.getPosition().x), 0.001f);
        assertEquals(label, act(() -> text(app.game.getLevelNode()).getText()));
        // The first row then slides down to height 3.
        waitFor("the rows to slide down", () -> firstRow.stream().allMatch(b -> FastMath.abs(y(b) - 3) < 0.01f), 2);
    }

    @Test
    void aWhiteDotGivesTheNextVolleyOneBallMore() {
        Spatial dot = powerPickup(1, PickupControl.class);
        collect(dot);
        // Two balls from powerPickup plus the dot make three.
        assertEquals(3, act(() -> app.player.getBulletCount()));
        Spatial ball = shoot();
        waitFor("three balls", () -> on(BallControl.class).size() == 3, 2);
    }

    @Test
    void aStarAddsOneToTheSavedLoot() {
        Spatial star = powerPickup(3, LootControl.class);
        // Loot is read before collecting, so the star's one extra is checked against it.
        int loot = act(() -> app.getGameSaves().getGameData().getLevel());
        collect(star);
        assertEquals(loot + 1, act(() -> app.getGameSaves().getGameData().getLevel()));
        hudShows(true, "Loot " + (loot + 1));
    }

    @Test
    void shakeDamagesEveryBrickForFiveSecondsThenLevelsUp() {
        Spatial dot = powerPickup(12, ShakePickupControl.class);
        collect(dot);
        assertTrue(act(() -> app.player.isShakePower()));
        hudShows(true, "1 shake");
        List<Spatial> bricks = with(BrickControl.class);
        Map<Spatial, Integer> healths = bricks.stream().collect(Collectors.toMap(b -> b, PlayTest::health));
        int score = act(() -> app.player.getScore());
        // Pressing 1 uses the power at once; the camera then leaves (0, 0, 10) and returns there
        // when the power ends.
        press("shake");
        assertFalse(act(() -> app.player.isShakePower()));
        waitFor("the camera to shake", () -> !app.getCamera().getLocation().equals(new Vector3f(0, 0, 10)), 1);
        // The shake lasts about five seconds, so the wait allows seven.
        waitFor("the shake to end", () -> !app.game.isPowerActive(), 7);
        // The shake ends with one level up, raising the score by one.
        assertEquals(score + 1, act(() -> app.player.getScore()));
        assertEquals(new Vector3f(0, 0, 10), act(() -> app.getCamera().getLocation().clone()));
        for (Spatial brick : bricks) {
            // Each brick is either destroyed or down at least five health.
            assertTrue(act(() -> brick.getControl(BrickControl.class).isDead()) || health(brick) <= healths.get(brick) - 5, brick + " damaged");
        }
    }

    @Test
    void reverseSlidesEverythingUpAndRemovesOnlyTheTopRow() {
        Spatial dot = powerPickup(3, ReversePickupControl.class);
        collect(dot);
        Map<Spatial, Float> heights = with(BrickControl.class).stream().collect(Collectors.toMap(b -> b, b -> act(() -> y(b))));
        // The top row at height 4 must hold bricks, and some bricks must sit below it, so both
        // branches below are checked.
        assertTrue(heights.containsValue(4f) && heights.size() > heights.values().stream().filter(y -> y == 4f).count());
        press("reverse");
        assertFalse(act(() -> app.player.isReversePower()));
        waitFor("the reverse to end", () -> !app.game.isPowerActive(), 3);
        heights.forEach((brick, y) -> {
            if (y == 4f) {
                assertTrue(act(() -> brick.getParent() == null));
            } else {
                // Every other brick ends one row higher, so 3 becomes 4.
                assertEquals(y + 1, act(() -> y(brick)), 0.01f);
            }
        });
    }

    @Test
    void theLaserDestroysTheBricksWithinHalfARowOfTheBeam() {
        Spatial dot = powerPickup(24, LaserPickupControl.class);
        collect(dot);
        press("laser");
        assertTrue(act(() -> app.game.isLaserActive()));
        // While the laser runs, the line and the player are hidden.
        assertHidden(act(() -> app.game.getLevelNode().getChild("line")));
        assertHidden(act(() -> app.game.getLevelNode().getChild("player")));
        List<Spatial> bricks = with(BrickControl.class);
        // A one-element array lets the lambda keep the beam's last height for the checks below.
        float[] beam = new float[1];
        waitFor("the beam to reach a brick, then a click", () -> {
            beam[0] = app.game.getLevelNode().getChild("laser").getLocalTranslation().y;
            // A brick is in the beam when its centre lies within 0.5 of the beam's height, half a
            // row either way.
            List<Spatial> inBeam = bricks.stream().filter(b -> FastMath.abs(y(b) - beam[0]) <= 0.5f).toList();
            if (inBeam.isEmpty()) {
                return false;
            }
            // A hit just before the click leaves those bricks inside their hit window.
            inBeam.forEach(b -> b.getControl(BrickControl.class).doHit());
            app.onAction("shoot", true, 0);
            return true;
        }, 3);
        for (Spatial brick : bricks) {
            // After the click, exactly the bricks in the beam are dead.
            assertEquals(FastMath.abs(y(brick) - beam[0]) <= 0.5f, act(() -> brick.getControl(BrickControl.class).isDead()));
        }
        // One click ends the laser and shows the line again.
        assertFalse(act(() -> app.game.isLaserActive()));
        assertEquals(Spatial.CullHint.Never, act(() -> app.game.getLevelNode().getChild("line").getCullHint()));
    }

    @Test
    void doubleBounceLetsTheNextVolleyBounceOffTheFloorOnce() {
        Spatial dot = powerPickup(13, DoubleBouncePickupControl.class);
        collect(dot);
        press("double");
        Sprite floor = (Sprite) floor();
        // Pressing 4 recolours the floor to show that double bounce is on.
        assertEquals(Game.DOUBLE_BOUNCE_COLOR, colour(floor));
        Spatial ball = shoot();
        touch(ball, floor);
        // The first floor touch bounces, so the ball stays visible.
        assertNotEquals(Spatial.CullHint.Always, act(ball::getCullHint));
        touch(ball, floor);
        assertHidden(ball);
        endVolley();
        // The floor colour returns once the volley ends.
        assertEquals(Game.FLOOR_COLOR, colour(floor));
    }

    @Test
    void aPowerKeyWaitsForTheVolleyAndForTheTimedPowerThatRuns() {
        start(12);
        run(() -> {
            app.player.setShakePower(true);
            app.player.setReversePower(true);
        });
        shoot();
        press("reverse");
        // Pressed mid-volley, reverse is refused and its flag is kept.
        assertFalse(act(() -> app.game.isPowerActive()));
        endVolley();
        press("reverse");
        // After the volley the same key starts it.
        assertTrue(act(() -> app.game.isPowerActive()));
        press("shake");
        // Shake is refused while reverse runs: the flag stays and the camera has not moved.
        assertTrue(act(() -> app.player.isShakePower()));
        assertEquals(new Vector3f(0, 0, 10), act(() -> app.getCamera().getLocation().clone()));
    }
}
