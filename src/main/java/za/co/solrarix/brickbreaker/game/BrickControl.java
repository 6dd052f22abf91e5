/*
 * Tracks a brick's remaining health, shows it as a number on the brick, and ends the game when the
 * brick reaches the bottom threshold. Each hit lowers health once per hit window. Above zero it
 * recolours and pulses the brick; at zero it plays the destroy sound and effect. The brick's body
 * and spatial are removed only once hitTimer finishes in controlUpdate. The rigid body is found
 * lazily on the first running frame, which also lays out the first label.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.sprite.Sprite;
import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.solrarix.galago.util.SpriteUtils;
import com.solrarix.galago.util.Timer;
import com.jme3.font.BitmapText;
import com.jme3.math.FastMath;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

public class BrickControl extends AbstractControl {

    private RigidBodyControl rigidBodyControl;
    private Timer hitTimer = new Timer(3f);
    private boolean wasHit = false;
    private Game game;
    private BitmapText text;
    private int health;

    public BrickControl(Game game, BitmapText bitmapText, int health) {
        this.game = game;
        this.text = bitmapText;
        this.health = health;
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (game.isStarted() && !game.isPaused()) {
            if (rigidBodyControl == null) {
                rigidBodyControl = spatial.getControl(RigidBodyControl.class);
                updateText();
            }

            if (rigidBodyControl != null) {

                hitTimer.update(tpf);
                if (hitTimer.finished()) {

                    // Removal waits for the hit window to close, so a brick whose health reached
                    // zero stays in the scene for the length of hitTimer after its last hit.
                    if (health == 0) {
                        game.getBaseApplication().getDyn4jAppState().getPhysicsSpace().remove(rigidBodyControl);
                        spatial.removeFromParent();
                    }

                    wasHit = false;
                    hitTimer.stop();
                }

                // Game over is triggered once, when the brick's y falls to -startHeight + spacing
                // or below; with a start height of 5 and a spacing of 1 that is y <= -4.
                if (!game.isGameOver() && rigidBodyControl.getPhysicLocation().y <= -game.getStartHeight() + game.getSpacing()) {
                    //Game is over
                    game.doGameOver();
                }
            }

        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    public void doDestroy() {
        // Forcing health to 1 and opening the hit window lets the following doHit take it to zero,
        // even just after a hit.
        health = 1;
        wasHit = false;
        doHit();
    }

    public void doHit() {
        if (!wasHit) {

            // Hits arriving while wasHit is set are ignored, so one hit window costs exactly one
            // point of health.
            health--;

            wasHit = true;

            if (health == 0) {
                game.getBaseApplication().getSoundManager().playSound("destroy");
                game.getBaseApplication().getEffectManager().doEffect("destroy", rigidBodyControl.getPhysicLocation().clone());
            } else {
                game.setColor((Sprite) spatial, health);
                updateText();

                spatial.setLocalScale(1.1f);
                SpriteUtils.scaleBounce(spatial, 1f, 1f, 0.2f, 0, false);

                // nextRandomInt(1, 10) returns 1 to 10 inclusive, giving a pitch between 0.7 and
                // 1.6.
                game.getBaseApplication().getSoundManager().setSoundPitch("hit", 0.6f + FastMath.nextRandomInt(1, 10) * 0.1f);
                game.getBaseApplication().getSoundManager().playSound("hit");
            }

            hitTimer.reset();
        }
    }

    private void updateText() {
        // Size and offset shrink with the number of digits so the label stays centred; from 1000
        // upward the previous layout is kept and only the text changes.
        if (health < 10) {
            text.setLocalTranslation(-0.15f, 0.35f, 0.1f);
            text.setSize(0.4f);
        } else if (health < 100) {
            text.setLocalTranslation(-0.25f, 0.32f, 0.1f);
            text.setSize(0.35f);
        } else if (health < 1000) {
            text.setLocalTranslation(-0.35f, 0.28f, 0.1f);
            text.setSize(0.3f);
        }

        text.setText("" + health);
    }

    public boolean isDead() {
        return health == 0;
    }
}
