/*
 * Pickup that, when hit, adds one ball to every later volley through addBulletToCount. It removes
 * its body from the physics space and its spatial from the scene, then plays the pickup sound and
 * effect where it was.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

public class PickupControl extends AbstractControl {

    private RigidBodyControl rigidBodyControl;
    private Game game;

    public PickupControl(Game game) {
        this.game = game;
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (game.isStarted() && !game.isPaused()) {
            // The only per-frame work is caching the rigid body once the game is running; doHit
            // reads that cached body.
            if (rigidBodyControl == null) {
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
        ((Player)game.getPlayer()).addBulletToCount();
        
        game.getBaseApplication().getDyn4jAppState().getPhysicsSpace().remove(rigidBodyControl);
        spatial.removeFromParent();
        game.getBaseApplication().getSoundManager().playSound("pickup");
        game.getBaseApplication().getEffectManager().doEffect("pickup", rigidBodyControl.getPhysicLocation().clone());
    }
}
