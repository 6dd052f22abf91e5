/*
 * Routes player input, physics contacts and per-frame HUD text into the Game and Player objects
 * built in simpleInitApp. Each input callback first checks Game's started, paused, game-over,
 * laser and power states and Player's canShoot and power flags, so a key does nothing outside its
 * phase. Collisions are tried in both orders and sorted by the controls on the spatials into brick
 * hits, floor landings and pickup hits. Sounds and effects are registered by name before Game
 * exists, and the pickup controls later play them by those names.
 */
package za.co.solrarix.brickbreaker;

import com.solrarix.galago.app.Base2DApplication;
import com.solrarix.galago.sprite.physics.CollisionListener;
import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.font.BitmapText;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseAxisTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import za.co.solrarix.brickbreaker.game.BallControl;
import za.co.solrarix.brickbreaker.game.BrickControl;
import za.co.solrarix.brickbreaker.game.DoubleBouncePickupControl;
import za.co.solrarix.brickbreaker.game.Game;
import za.co.solrarix.brickbreaker.game.LaserPickupControl;
import za.co.solrarix.brickbreaker.game.LootControl;
import za.co.solrarix.brickbreaker.game.PickupControl;
import za.co.solrarix.brickbreaker.game.Player;
import za.co.solrarix.brickbreaker.game.ReversePickupControl;
import za.co.solrarix.brickbreaker.game.ShakePickupControl;

/**
 * Starts the game: registers its sounds and effects, creates Game and Player, and joins them to
 * the input, the physics and the HUD line.
 */
public class Main extends Base2DApplication implements ActionListener, AnalogListener, CollisionListener {

    /**
     * Package-visible, so the tests in this package can read and drive the game and the player
     * directly.
     */
    Game game;
    Player player;
    /**
     * One text line pinned to the top-left of the GUI and rewritten every frame by simpleUpdate.
     */
    private BitmapText hud;

    public Main() {
        // Starts from jME's default settings; the window is 600 by 840 pixels, taller than wide,
        // and held to 60 frames a second.
        AppSettings appSettings = new AppSettings(true);
        appSettings.setTitle("Brick Breaker");
        appSettings.setResolution(600, 840);
        appSettings.setFrameRate(60);
        setSettings(appSettings);
        // Skips jME's settings dialog so the game opens straight away.
        setShowSettings(false);
    }

    public static void main(String[] args) {
        new Main().start();
    }

    @Override
    public void simpleInitApp() {
        // Runs the base application's set-up before the sound and effect managers are used below.
        super.simpleInitApp();
        // Each name n is loaded from Sounds/n.wav, so "hit" reads Sounds/hit.wav; these names are
        // what playSound takes later, as "pickup" does in the pickup controls.
        for (String sound : new String[]{"destroy", "hit", "pickup", "loot", "levelup", "reverse"}) {
            getSoundManager().addSound(sound, "Sounds/" + sound + ".wav");
        }
        // Registered as music rather than as short sounds, each under its own name.
        getSoundManager().addMusic("rumble", "Sounds/rumble.wav");
        getSoundManager().addMusic("laser", "Sounds/laser.wav");
        // Effect names must match the names passed to doEffect, such as "pickup-reverse" and
        // "pickup-shake"; each gets its own emitter in its game colour.
        addEffect("destroy", ColorRGBA.Orange);
        addEffect("pickup", Game.PLAYER_COLOR);
        addEffect("pickup-double", Game.DOUBLE_BOUNCE_COLOR);
        addEffect("pickup-laser", Game.LASER_COLOR);
        addEffect("pickup-reverse", Game.REVERSE_COLOR);
        addEffect("pickup-shake", Game.SHAKE_COLOR);
        addEffect("loot", Game.LOOT_COLOR);

        // Game is initialised before the Player is built on it, and start receives that player, so
        // these three calls keep this order.
        game = new Game(this, rootNode);
        game.init();
        player = new Player(game);
        game.start(player);
        // On game over every ball still out is destroyed, which the game-over test checks by
        // finding no ball left.
        game.setGameOverListener(() -> player.destroyAllBalls());
        getDyn4jAppState().setCollisionListener(this);

        // Both directions of both mouse axes feed "aim", so any pointer move calls onAnalog.
        inputManager.addMapping("aim", new MouseAxisTrigger(MouseInput.AXIS_X, false), new MouseAxisTrigger(MouseInput.AXIS_X, true),
                new MouseAxisTrigger(MouseInput.AXIS_Y, false), new MouseAxisTrigger(MouseInput.AXIS_Y, true));
        inputManager.addMapping("shoot", new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
        inputManager.addMapping("recall", new KeyTrigger(KeyInput.KEY_SPACE));
        inputManager.addMapping("pause", new KeyTrigger(KeyInput.KEY_P));
        inputManager.addMapping("revive", new KeyTrigger(KeyInput.KEY_R));
        inputManager.addMapping("shake", new KeyTrigger(KeyInput.KEY_1));
        inputManager.addMapping("reverse", new KeyTrigger(KeyInput.KEY_2));
        inputManager.addMapping("laser", new KeyTrigger(KeyInput.KEY_3));
        inputManager.addMapping("double", new KeyTrigger(KeyInput.KEY_4));
        // One listener takes all nine mappings; onAction and onAnalog pick the action by its name.
        inputManager.addListener(this, "aim", "shoot", "recall", "pause", "revive", "shake", "reverse", "laser", "double");

        hud = new BitmapText(guiFont);
        // BitmapText hangs down from its translation, so this puts the line's top 10 pixels below
        // the top edge and 10 in from the left.
        hud.setLocalTranslation(10, cam.getHeight() - 10, 0);
        guiNode.attachChild(hud);
    }

    private void addEffect(String name, ColorRGBA color) {
        ParticleEmitter emitter = new ParticleEmitter(name, ParticleMesh.Type.Triangle, 30);
        Material material = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
        material.setTexture("Texture", assetManager.loadTexture("Textures/dot.png"));
        emitter.setMaterial(material);
        emitter.setStartColor(color);
        // Fades from the colour to the same colour fully transparent; the clone leaves the shared
        // colour constant's alpha unchanged.
        emitter.setEndColor(color.clone().setAlpha(0));
        emitter.setStartSize(0.12f);
        emitter.setEndSize(0.02f);
        emitter.setLowLife(0.3f);
        emitter.setHighLife(0.6f);
        // With no gravity, particles start at speed 2 upward, spread by a variation of 1, and fade
        // over a life of 0.3 to 0.6 seconds.
        emitter.setGravity(0, 0, 0);
        emitter.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 2, 0));
        emitter.getParticleInfluencer().setVelocityVariation(1f);
        getEffectManager().addEffect(name, emitter);
    }

    @Override
    public void simpleUpdate(float tpf) {
        // After "Level" comes the player's score and after "Loot" the saved game data's level
        // value; each power held adds its key, and "game over" is shown in place of "paused" when
        // both hold.
        hud.setText("Level " + player.getScore() + "   Loot " + getGameSaves().getGameData().getLevel()
                + (player.isShakePower() ? "   1 shake" : "") + (player.isReversePower() ? "   2 reverse" : "")
                + (player.isLaserPower() ? "   3 laser" : "") + (player.isDoubleBouncePower() ? "   4 double bounce" : "")
                + (game.isGameOver() ? "   game over" : game.isPaused() ? "   paused" : ""));
    }

    /** The point on the board under the mouse pointer. */
    private Vector3f pointer() {
        // Unprojects the cursor at projection depth 0, then forces z to 0 so the point lies in the
        // board's plane.
        return cam.getWorldCoordinates(inputManager.getCursorPosition(), 0).setZ(0);
    }

    private boolean isPlaying() {
        // Started and not paused; shooting, recall and every power key require it.
        return game.isStarted() && !game.isPaused();
    }

    @Override
    public void onAnalog(String name, float value, float tpf) {
        // Keys and buttons report here too while held; only the mouse's moves aim.
        if (name.equals("aim") && isPlaying() && player.canShoot() && !game.isLaserActive()) {
            // Aim freezes while balls are out, when canShoot is false, and while the laser runs.
            player.updateDirection(pointer());
        }
    }

    @Override
    public void onAction(String name, boolean isPressed, float tpf) {
        // Only presses act; key releases arrive here too and are dropped.
        if (!isPressed) {
            return;
        }
        if (name.equals("pause") && game.isStarted()) {
            game.setPaused(!game.isPaused());
            // The physics state is switched with the pause, so bodies stop while paused and move
            // again on the second press.
            getDyn4jAppState().setEnabled(!game.isPaused());
        } else if (name.equals("revive") && game.isGameOver()) {
            game.reviveGame();
        } else if (name.equals("shoot") && isPlaying()) {
            // While the laser runs, a click fires its damage instead of a ball.
            if (game.isLaserActive()) {
                game.doLaserDamage();
            } else if (player.canShoot() && player.isValidAngle(pointer())) {
                // The ball goes only if the pointer's angle passes the player's check; otherwise
                // the click is ignored.
                player.doShoot(pointer());
            }
        } else if (name.equals("recall") && isPlaying() && !player.canShoot()) {
            // Space recalls balls only while a volley is in flight.
            player.releaseAllBalls();
        } else if (isPlaying() && player.canShoot() && !game.isPowerActive()) {
            // A power key uses up its power only when Game takes it.
            if (name.equals("shake") && player.isShakePower()) {
                // All four branches share the guard above, so a power key pressed mid-volley or
                // while another power runs leaves its flag set.
                player.setShakePower(false);
                game.doShakerPower();
            } else if (name.equals("reverse") && player.isReversePower()) {
                player.setReversePower(false);
                game.doReversePower();
            } else if (name.equals("laser") && player.isLaserPower()) {
                player.setLaserPower(false);
                game.doLaserPower();
            } else if (name.equals("double") && player.isDoubleBouncePower()) {
                player.setDoubleBouncePower(false);
                game.doDoubleBouncePower();
            }
        }
    }

    @Override
    public void collision(RigidBodyControl a, RigidBodyControl b) {
        // Tried in both orders because either body may be the ball; a contact between two
        // non-balls returns at once in both calls.
        ballMeets(a.getSpatial(), b.getSpatial());
        ballMeets(b.getSpatial(), a.getSpatial());
    }

    private void ballMeets(Spatial ballSpatial, Spatial other) {
        BallControl ball = ballSpatial.getControl(BallControl.class);
        // A ball carrying the DEAD user data ignores further contacts, so it cannot hit a brick or
        // land twice.
        if (ball == null || ballSpatial.getUserData(Game.DEAD) != null) {
            return;
        }
        if (other.getControl(BrickControl.class) != null) {
            // For a brick, only the brick reacts; no ball method is called.
            other.getControl(BrickControl.class).doHit();
        } else if (Game.TYPE_FLOOR.equals(other.getUserData(Game.TYPE))) {
            // With double bounce the first floor contact clears the flag and bounces, and the next
            // contact destroys the ball.
            if (ball.isDoubleBounceActive()) {
                ball.setDoubleBounceActive(false);
                ball.doBounce();
            } else {
                ball.doDestroy();
            }
        } else if (doPickupHit(other)) {
            // The ball flies on through the pickup.
            ball.doHit();
        }
    }

    private boolean doPickupHit(Spatial pickup) {
        // The first matching control wins, checked in this order; the shake and reverse doHit
        // methods remove the pickup's body and spatial.
        if (pickup.getControl(PickupControl.class) != null) {
            pickup.getControl(PickupControl.class).doHit();
        } else if (pickup.getControl(LootControl.class) != null) {
            pickup.getControl(LootControl.class).doHit();
        } else if (pickup.getControl(ShakePickupControl.class) != null) {
            pickup.getControl(ShakePickupControl.class).doHit();
        } else if (pickup.getControl(ReversePickupControl.class) != null) {
            pickup.getControl(ReversePickupControl.class).doHit();
        } else if (pickup.getControl(LaserPickupControl.class) != null) {
            pickup.getControl(LaserPickupControl.class).doHit();
        } else if (pickup.getControl(DoubleBouncePickupControl.class) != null) {
            pickup.getControl(DoubleBouncePickupControl.class).doHit();
        } else {
            // False for anything without one of these controls, so ballMeets leaves the ball
            // alone.
            return false;
        }
        return true;
    }
}
