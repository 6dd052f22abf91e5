/*
 * Collectible that, when hit, removes itself from the physics space and the scene and plays the
 * loot sound and effect. It also raises the level value held in the saved game data by one.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

public class LootControl extends AbstractControl {

    private RigidBodyControl rigidBodyControl;
    private Game game;

    public LootControl(Game game) {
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
        game.getBaseApplication().getDyn4jAppState().getPhysicsSpace().remove(rigidBodyControl);
        spatial.removeFromParent();
        game.getBaseApplication().getSoundManager().playSound("loot");
        // The effect is placed one unit lower in z than the body.
        game.getBaseApplication().getEffectManager().doEffect("loot", rigidBodyControl.getPhysicLocation().add(0, 0, -1));
        // Example: a stored level of 4 is written back as 5.
        int loot = game.getBaseApplication().getGameSaves().getGameData().getLevel();
        loot++;
        game.getBaseApplication().getGameSaves().getGameData().setLevel(loot);
    }
}
