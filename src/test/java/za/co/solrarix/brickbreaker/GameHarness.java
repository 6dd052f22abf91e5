package za.co.solrarix.brickbreaker;

import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.jme3.font.BitmapText;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;
import com.jme3.system.JmeContext;
import org.junit.jupiter.api.AfterEach;
import za.co.solrarix.brickbreaker.game.BallControl;
import za.co.solrarix.brickbreaker.game.Game;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the real Main in jME's headless context, with the random rows seeded, and acts on its
 * thread through the listener methods that the input and the physics call.
 */
abstract class GameHarness {

    Main app;

    void start(long seed) {
        FastMath.rand.setSeed(seed);
        app = new Main();
        app.start(JmeContext.Type.Headless);
        settle();
    }

    /** Waits for the rows to finish sliding: every brick and pickup rests on a row below the top. */
    void settle() {
        waitFor("the rows to settle", () -> app.game.getLevelNode().getChildren().stream()
                .filter(s -> "static".equals(s.getName()))
                .allMatch(s -> y(s) < 4.5f && y(s) == Math.round(y(s))), 2);
    }

    @AfterEach
    void stop() {
        app.stop(true);
    }

    /** Runs the task on the game's thread; a task that answers null counts as timed out. */
    <T> T act(Callable<T> task) {
        try {
            return app.enqueue(task).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void run(Runnable task) {
        act(() -> {
            task.run();
            return true;
        });
    }

    /** Polls the condition, read on the game's thread, until it holds. */
    void waitFor(String what, Callable<Boolean> condition, float seconds) {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            if (act(condition)) {
                return;
            }
            frames(3);
        }
        fail("waited " + seconds + " s for " + what);
    }

    void frames(int count) {
        try {
            Thread.sleep(count * 1000L / 60 + 20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    List<Spatial> with(Class<? extends Control> control) {
        return act(() -> on(control));
    }

    /** The board's spatials with that control; read on the game's thread. */
    List<Spatial> on(Class<? extends Control> control) {
        return app.game.getLevelNode().getChildren().stream()
                .filter(s -> s.getControl(control) != null).collect(Collectors.toList());
    }

    Spatial floor() {
        return act(() -> app.game.getLevelNode().getChildren().stream()
                .filter(s -> Game.TYPE_FLOOR.equals(s.getUserData(Game.TYPE))).findFirst().get());
    }

    static float y(Spatial spatial) {
        return spatial.getControl(RigidBodyControl.class).getPhysicLocation().y;
    }

    /** What the physics tells Main when a ball begins to touch another body; on the game's thread. */
    void collide(Spatial ball, Spatial other) {
        app.collision(ball.getControl(RigidBodyControl.class), other.getControl(RigidBodyControl.class));
    }

    void touch(Spatial ball, Spatial other) {
        run(() -> collide(ball, other));
    }

    void press(String mapping) {
        run(() -> app.onAction(mapping, true, 0));
    }

    /** Moves the mouse pointer over the board point (x, y). */
    void pointAt(float x, float y) {
        run(() -> {
            Vector3f screen = app.getCamera().getScreenCoordinates(new Vector3f(x, y, 0));
            app.getInputManager().onMouseMotionEvent(new MouseMotionEvent((int) screen.x, (int) screen.y, 0, 0, 0, 0));
            app.onAnalog("aim", 1, 0);
        });
    }

    /** Aims at (x, y), clicks and returns the first ball once it flies. */
    Spatial shoot(float x, float y) {
        pointAt(x, y);
        press("shoot");
        waitFor("a ball", () -> !on(BallControl.class).isEmpty(), 2);
        frames(2);
        return with(BallControl.class).get(0);
    }

    /** A ball in flight, aimed at the right wall and away from the bricks. */
    Spatial shoot() {
        return shoot(3.4f, -3.5f);
    }

    /** Raises the level until the board holds a spatial with that control; it has found its body. */
    Spatial levelUpUntil(Class<? extends Control> control) {
        for (int level = 0; level < 7; level++) {
            if (!with(control).isEmpty()) {
                frames(2);
                return with(control).get(0);
            }
            run(() -> app.game.doMoveToNextLevel());
            settle();
        }
        fail("no " + control.getSimpleName() + " within 7 levels");
        return null;
    }

    void assertHidden(Spatial spatial) {
        assertTrue(act(() -> spatial.getCullHint() == Spatial.CullHint.Always), spatial + " hidden");
    }

    /** The first text among the node's children: a brick's number, the player's label, the HUD. */
    static BitmapText text(Node node) {
        return (BitmapText) node.getChildren().stream().filter(c -> c instanceof BitmapText).findFirst().get();
    }

    BitmapText label() {
        return act(() -> text(app.game.getLevelNode()));
    }

    /** Waits for the HUD line, written once a frame, to show the words or to drop them. */
    void hudShows(boolean shows, String words) {
        waitFor("the HUD to " + (shows ? "show " : "drop ") + words, () -> text(app.getGuiNode()).getText().contains(words) == shows, 1);
    }
}
