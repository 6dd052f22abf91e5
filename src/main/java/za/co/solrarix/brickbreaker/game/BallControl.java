/*
 * Keeps a fired ball moving at a fixed speed and handles its short pass-through window after a hit
 * and its delayed removal. On each frame while the game runs, it finds the ball's rigid body and
 * advances both timers. It hands the ball back to the player's popBullet when the destroy timer
 * ends or the ball strays more than 15 units from the level node, and then rescales the velocity
 * to shootForce. doHit and doDestroy expect that body lookup to have already happened.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.solrarix.galago.util.Timer;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;

public class BallControl extends AbstractControl {

    private RigidBodyControl rigidBodyControl;
    private Timer hitTimer = new Timer(10f);
    private Timer destroyTimer = new Timer(30f);
    private boolean wasHit = false;
    private boolean doubleBounceActive = false;
    private int bounceCount = 0;
    private Game game;
    private float shootForce;

    public BallControl(Game game, float shootForce) {
        this.game = game;
        this.shootForce = shootForce;
        this.doubleBounceActive = game.isDoubleBounceActive();
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (game.isStarted() && !game.isPaused()) {
            // The body is looked up lazily on the first running frame and cached; until then the
            // field is null, so doHit and doDestroy must not be called before that frame.
            if (rigidBodyControl == null) {
                rigidBodyControl = spatial.getControl(RigidBodyControl.class);
            }

            if (rigidBodyControl != null) {

                hitTimer.update(tpf);
                if (hitTimer.finished()) {

                    rigidBodyControl.setSensor(false);
                    wasHit = false;
                    hitTimer.stop();
                }

                destroyTimer.update(tpf);
                if (destroyTimer.finished()) {
                    ((Player)game.getPlayer()).popBullet(rigidBodyControl);
                    destroyTimer.stop();
                }

                if (rigidBodyControl.getPhysicLocation().distance(game.getLevelNode().getWorldTranslation()) > 15) {
                    ((Player)game.getPlayer()).popBullet(rigidBodyControl);
                    
                }

                // Only the direction of the velocity is kept; its length is reset to shootForce
                // every frame, so bounces never change the ball's speed. Example with shootForce
                // 10: velocity (3, 4) normalises to (0.6, 0.8) and becomes (6, 8).
                rigidBodyControl.setLinearVelocity(rigidBodyControl.getLinearVelocity().normalize().x * shootForce, rigidBodyControl.getLinearVelocity().normalize().y * shootForce);
            }

        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    public void doHit() {
        // While a hit window is open, further hits neither extend it nor restart the timer; the
        // ball stays a sensor until hitTimer finishes in controlUpdate.
        if (!wasHit) {

            rigidBodyControl.setSensor(true);

            wasHit = true;
            hitTimer.reset();

        }
    }

    public void doDestroy() {
        // The ball is deactivated and hidden at once, but it only leaves the player's stack when
        // destroyTimer finishes on a later frame.
        rigidBodyControl.setActive(false);
        rigidBodyControl.getSpatial().setCullHint(Spatial.CullHint.Always);
        destroyTimer.reset();
    }

    public boolean isDoubleBounceActive() {
        return doubleBounceActive;
    }

    public void setDoubleBounceActive(boolean doubleBounceActive) {
        this.doubleBounceActive = doubleBounceActive;
    }

    public RigidBodyControl getRigidBodyControl() {
        return rigidBodyControl;
    }
    
    public void doBounce() {
        this.bounceCount++;
    }
    
}
