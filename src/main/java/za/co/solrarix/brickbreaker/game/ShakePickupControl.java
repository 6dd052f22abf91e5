/*
 * Marks a board spatial as the shake pickup: while play runs, updates look up its RigidBodyControl
 * and keep it. A call to doHit then grants the player's shake power, takes the body and spatial
 * out of the game, and plays the pickup sound and effect where the body was, so it needs a body
 * found by an earlier update.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

/**
 * Pickup that gives the player the shake power. The update only finds the body; all work is in
 * doHit.
 */
public class ShakePickupControl extends AbstractControl {

    private RigidBodyControl rigidBodyControl;
    private Game game;

    public ShakePickupControl(Game game) {
        this.game = game;
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (game.isStarted() && !game.isPaused()) {
            if (rigidBodyControl == null) {
                // Found once and then kept; until the spatial holds a body, the lookup repeats
                // each running frame.
                rigidBodyControl = spatial.getControl(RigidBodyControl.class);
            }

            if (rigidBodyControl != null) {

            }

        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    public void doHit() {
        ((Player)game.getPlayer()).setShakePower(true);
        
        game.getBaseApplication().getDyn4jAppState().getPhysicsSpace().remove(rigidBodyControl);
        spatial.removeFromParent();
        game.getBaseApplication().getSoundManager().playSound("pickup");
        game.getBaseApplication().getEffectManager().doEffect("pickup-shake", rigidBodyControl.getPhysicLocation().clone());
    }
}
