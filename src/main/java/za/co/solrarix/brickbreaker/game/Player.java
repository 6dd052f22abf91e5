/*
 * Aims and fires volleys of balls from the bottom of the level and tracks which of them are still
 * alive. updateDirection and doShoot turn a target point into a shoot direction and a clamped
 * facing angle. doShoot then arms shootTimer, and a control on the player node fires one ball per
 * timer cycle until bulletCountDown runs out. Each ball goes onto stack and comes back through
 * popBullet. When the last one is popped, the player moves to where it landed, the game advances a
 * level and aiming resumes.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.control.effects.FlowControl;
import com.solrarix.galago.games.simplephysics2d.SimplePhysics2DGame;
import com.solrarix.galago.games.simplephysics2d.SimplePhysics2DPlayer;
import com.solrarix.galago.sprite.Sprite;
import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.solrarix.galago.util.SpriteUtils;
import com.solrarix.galago.util.Timer;
import com.jme3.font.BitmapText;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.shape.Line;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * This is the player controller that aims and fires the bullets.
 * 
 */
public class Player extends SimplePhysics2DPlayer {

    private BitmapText bitmapText;
    private Line line;
    private Geometry lineGeometry;
    private Sprite playerSprite;

    private Quaternion q = new Quaternion();
    /**
     * The player node starts at x 0, y -4.35 in its parent's space.
     */
    private Vector3f startPosition = new Vector3f(0, -4.35f, 0);
    private Vector3f shootDirection = new Vector3f(0, 1, 0);
    /**
     * bulletCount is how many balls each volley fires and grows with pickups; bulletCountDown is
     * how many of the current volley are still to be fired.
     */
    private int bulletCount = 1;
    private int bulletCountDown = 0;
    private Timer shootTimer = new Timer(16f);
    private float shootForce = 10f;

    /**
     * Rigid bodies of the balls in play; canShoot is true only while this is empty, and the last
     * pop ends the volley.
     */
    private Stack<RigidBodyControl> stack = new Stack<RigidBodyControl>();
    private boolean shakePower = false;
    private boolean reversePower = false;
    private boolean laserPower = false;
    private boolean doubleBouncePower = false;
    private float bulletSize = 0.26f;

    public Player(SimplePhysics2DGame physicsGame) {
        super(physicsGame);
    }

    public int getBulletCount() {
        return bulletCount;
    }

    @Override
    protected void init() {

        //Add the character
        playerSprite = new PyramidSprite("player", 0.15f, 0.6f);
        SpriteUtils.addColor(playerSprite, Game.PLAYER_COLOR, true);
        playerSprite.move(0, 0.5f, -1);
        playerNode.attachChild(playerSprite);
        playerNode.setLocalTranslation(startPosition);

        Sprite centerSprite = new Sprite("pickup", bulletSize, bulletSize);
        centerSprite.setImage("Textures/dot.png");
        centerSprite.getMaterial().setColor("Color", Game.PLAYER_COLOR);
        centerSprite.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        centerSprite.move(0, 0, -1);
        playerNode.attachChild(centerSprite);

        // The aim line starts as a short vertical segment above the player and is later redrawn
        // from the player to the target.
        line = new Line(getPosition().add(0, 1, 0), getPosition().add(0, 3, 0));
        line.setLineWidth(2);

        lineGeometry = new Geometry("line", line);
        FlowControl flowControl = new FlowControl("Textures/line.png", 0, -0.6f);
        lineGeometry.setMaterial(flowControl.getMaterial());
        lineGeometry.addControl(flowControl);
        game.getLevelNode().attachChild(lineGeometry);

        bitmapText = new BitmapText(((Game) game).getBitmapFont());
        bitmapText.setText("x " + bulletCount);
        bitmapText.setSize(0.24f);
        bitmapText.setColor(Game.PLAYER_COLOR);
        bitmapText.setQueueBucket(RenderQueue.Bucket.Transparent);
        bitmapText.setLocalTranslation(getPosition().x + 0.2f, getPosition().y + 0.2f, -2);

        game.getLevelNode().attachChild(bitmapText);

        // This per-frame control drives firing; it does nothing while the game is not started or
        // is paused, which also freezes shootTimer.
        playerNode.addControl(new AbstractControl() {
            @Override
            protected void controlUpdate(float tpf) {
                if (game.isStarted() && !game.isPaused()) {

                    // On the left half of the level the label sits to the right of the player, on
                    // the right half to its left, keeping it toward the centre.
                    if (getPosition().x < 0) {
                        bitmapText.setLocalTranslation(getPosition().x + 0.2f, getPosition().y + 0.2f, -2);
                    } else {
                        bitmapText.setLocalTranslation(getPosition().x - 0.7f, getPosition().y + 0.2f, -2);
                    }
                    

                    //After every shoot timer we fire a bullet if there are more than 0 bullets to fire
                    shootTimer.update(tpf);
                    if (shootTimer.finished()) {

                        fireBullet();
                        bulletCountDown--;
                        updateBulletText(bulletCountDown);
                                                
                        
                        // Example with bulletCount 3: the timer finishes three times and the
                        // countdown goes 2, 1, 0. On the third shot the player and label are
                        // hidden and the timer stopped; popBullet shows them again after the last
                        // ball.
                        if (bulletCountDown <= 0) {
                            playerNode.setCullHint(Spatial.CullHint.Always);
                            bitmapText.setCullHint(Spatial.CullHint.Always);
                            shootTimer.stop();
                        } else {
                            playerNode.setCullHint(Spatial.CullHint.Never);
                            bitmapText.setCullHint(Spatial.CullHint.Never);
                            shootTimer.reset();
                        }

                    }

                }
            }

            @Override
            protected void controlRender(RenderManager rm, ViewPort vp) {
            }
        });

    }

    private void updateBulletText(int count) {
        // The text also flips, reading "x 3" when it sits to the right of the player and "3 x"
        // when it sits to the left.
        if (getPosition().x < 0) {
            bitmapText.setLocalTranslation(getPosition().x + 0.2f, getPosition().y + 0.2f, -2);
            bitmapText.setText("x " + count);
        } else {
            bitmapText.setLocalTranslation(getPosition().x - 0.7f, getPosition().y + 0.2f, -2);
            bitmapText.setText(count + " x");
        }
    }

    @Override
    protected float getSize() {
        return 1f;
    }

    /**
     * Get player position
     * @return 
     */
    @Override
    public Vector3f getPosition() {
        // This is the node's own world translation vector, so the code here builds new vectors
        // from it (add, new Vector3f) rather than changing it in place.
        return playerNode.getWorldTranslation();
    }

    @Override
    public void doDie() {

    }

    /**
     * Fire a single bullet from the player's position in the shoot direction.
     */
    private void fireBullet()  {
        Sprite bullet = new DiskSprite("player", bulletSize, bulletSize);
        game.getLevelNode().attachChild(bullet);
        SpriteUtils.addColor(bullet, Game.PLAYER_COLOR, true);
        RigidBodyControl rbc = SpriteUtils.addCircleMass(bullet, bulletSize * 0.5f, 1f);
        SpriteUtils.move(bullet, getPosition().x, getPosition().y, 0);
        // A very small gravity scale, zero friction and a restitution of 1 make bounces keep their
        // energy; BallControl also resets the speed to shootForce every frame.
        rbc.setGravityScale(0.008f);
        rbc.setLinearVelocity(shootDirection.x * shootForce, shootDirection.y * shootForce);
        rbc.setFriction(0f);
        rbc.setRestitution(1f);
        bullet.addControl(new BallControl((Game) game, shootForce));

        stack.push(rbc);

        // The aim line stays hidden while a volley is in flight.
        lineGeometry.setCullHint(Spatial.CullHint.Always);
    }

    /**
     * Called when the bullet needs to be removed from the list and recycled or destroyed.
     * @param rbc 
     */
    public void popBullet(RigidBodyControl rbc)  {

        // Does nothing when no balls are alive.
        if (!stack.isEmpty()) {

            stack.remove(rbc);
            
            game.getBaseApplication().getDyn4jAppState().getPhysicsSpace().remove(rbc);
            rbc.getSpatial().removeFromParent();

            // Only the last ball to leave ends the volley.
            if (stack.isEmpty()) {

                //Move the player to where the last bullet ended, within the bounds
                float width = 3.5f;

                // The landing x becomes the new player x unless it lies outside -3.5 to 3.5, where
                // the player recentres: x 2.1 stays 2.1, x 4.2 becomes 0.
                float x = rbc.getPhysicLocation().x;
                if (x < -width || x > width) {
                    x = 0;
                }

                playerNode.setLocalTranslation(x, getPosition().y, getPosition().z);

                ((Game) game).disableDoubleBounce();
                ((Game) game).doMoveToNextLevel();

                // Aiming at the origin resets the shoot direction and facing and shows the aim
                // line again, pointing from the new position toward the level origin.
                updateDirection(new Vector3f(0, 0, 0));
                
                updateBulletText(bulletCount);
                
                playerNode.setCullHint(Spatial.CullHint.Never);
                bitmapText.setCullHint(Spatial.CullHint.Never);

            }
        }
    }

    public void destroyAllBalls() {
        // It iterates over a copy because popBullet removes from stack, and changing a Stack while
        // iterating it directly makes its iterator throw ConcurrentModificationException.
        Iterator<RigidBodyControl> it = new ArrayList<RigidBodyControl>(stack).iterator();
        while (it.hasNext()) {
            RigidBodyControl rigidBodyControl = it.next();
            popBullet(rigidBodyControl);
        }
    }
    
    public void releaseAllBalls() {
        Iterator<RigidBodyControl> it = stack.iterator();
        while (it.hasNext()) {
            RigidBodyControl rigidBodyControl = it.next();
            // The DEAD user-data mark keeps a ball from being released twice. Each unmarked ball
            // becomes a sensor and is sent straight down at 0.8 of shootForce, which is -8 with
            // the default of 10.
            if (rigidBodyControl.getSpatial().getUserData(Game.DEAD) == null) {
                rigidBodyControl.setSensor(true);
                rigidBodyControl.clearForces();
                rigidBodyControl.setLinearVelocity(0, -shootForce * 0.8f);
                rigidBodyControl.getSpatial().setUserData(Game.DEAD, "true");
            }
        }
        
        // Clearing the countdown and stopping the timer ends any volley still being fired, so no
        // further balls appear.
        bulletCountDown = 0;
        shootTimer.stop();
        playerNode.setCullHint(Spatial.CullHint.Always);
        bitmapText.setCullHint(Spatial.CullHint.Always);
        
    }

    /**
     * Starts firing the bullets in that direction
     * @param target 
     */
    public void doShoot(Vector3f target) {
        // (position - target), normalised and negated, is the unit vector from the player toward
        // the target; from (0, -4.35) toward (0, 0) it is (0, 1).
        shootDirection = new Vector3f(getPosition().x, getPosition().y, 0).subtractLocal(target.x, target.y, 0).normalizeLocal().negate();
        updateAngle(target);

        // Each volley fires the current bulletCount, which a pickup collected mid-volley only
        // changes for the next one.
        bulletCountDown = bulletCount;
        shootTimer.start();
        shootTimer.setCounterTo(20f);

        line.updatePoints(getPosition(), target);

        // Hiding the line after updateAngle keeps it hidden during the shot even when updateAngle
        // has just shown it.
        lineGeometry.setCullHint(Spatial.CullHint.Always);

    }

    /**
     * Update the direction of the player based on the aim
     * @param target 
     */
    public void updateDirection(Vector3f target) {
        shootDirection = new Vector3f(getPosition().x, getPosition().y, 0).subtractLocal(target.x, target.y, 0).normalizeLocal().negate();

        // The line is shown first so that updateAngle can hide it again when the aim is outside
        // the allowed range.
        lineGeometry.setCullHint(Spatial.CullHint.Never);

        updateAngle(target);

        line.updatePoints(getPosition(), target);
    }

    /**
     * Update the angle the player is facing
     * @param target 
     */
    public void updateAngle(Vector3f target) {

        // atan2 gives the direction to the target in radians, from -π to π, measured from the
        // positive x axis.
        float angleInRad = angleBetweenPoints(getPosition().x, getPosition().y, target.x, target.y);

        // Aims are limited to 0.2 to 2.9 radians, about 11 to 166 degrees, so the player always
        // faces upward; out-of-range aims are clamped and the line hidden.
        if (angleInRad > 2.9f) {
            angleInRad = 2.9f;
            lineGeometry.setCullHint(Spatial.CullHint.Always);
        } else if (angleInRad < 0.2f) {
            angleInRad = 0.2f;
            lineGeometry.setCullHint(Spatial.CullHint.Always);
        } else {
            lineGeometry.setCullHint(Spatial.CullHint.Never);
        }

        // The sprite points up when unrotated, so subtracting π/2 maps an aim straight up (π/2) to
        // no rotation. An aim clamped to 0.2 turns the player by about -1.37 radians.
        q.fromAngleAxis(angleInRad - FastMath.HALF_PI, Vector3f.UNIT_Z);
        playerNode.setLocalRotation(q);

    }

    /**
     * Check if the angle is valid
     * @param target
     * @return 
     */
    public boolean isValidAngle(Vector3f target) {
        float angleInRad = angleBetweenPoints(getPosition().x, getPosition().y, target.x, target.y);
        // Uses the same inclusive bounds that updateAngle clamps to.
        return angleInRad >= 0.2f && angleInRad <= 2.9f;
    }

    /**
     * Calculate the angle to face the correct direction
     * @param pointAx
     * @param pointAy
     * @param pointBx
     * @param pointBy
     * @return 
     */
    private float angleBetweenPoints(float pointAx, float pointAy, float pointBx, float pointBy) {
        float deltaY = pointBy - pointAy;
        float deltaX = pointBx - pointAx;
        return (float) Math.atan2(deltaY, deltaX);
    }

    /**
     * Check if you can execute the shoot - so the stack is empty
     * @return 
     */
    public boolean canShoot() {
        return stack.isEmpty();
    }

    /**
     * Add one to then bullets when a pickup was collected
     */
    public void addBulletToCount() {
        // The label at once shows the new total for the next volley.
        bulletCount++;
        updateBulletText(bulletCount);
    }

    public boolean isShakePower() {
        return shakePower;
    }

    public void setShakePower(boolean shakePower) {
        this.shakePower = shakePower;
    }

    public boolean isReversePower() {
        return reversePower;
    }

    public void setReversePower(boolean reversePower) {
        this.reversePower = reversePower;
    }

    public boolean isLaserPower() {
        return laserPower;
    }

    public void setLaserPower(boolean laserPower) {
        this.laserPower = laserPower;
    }

    public boolean isDoubleBouncePower() {
        return doubleBouncePower;
    }

    public void setDoubleBouncePower(boolean doubleBouncePower) {
        this.doubleBouncePower = doubleBouncePower;
    }
    
    public void setAimingEnabled(boolean enabled) {
        
        // Shows or hides the aim line, count label and player together.
        if (enabled) {
            
            lineGeometry.setCullHint(Spatial.CullHint.Never);
            bitmapText.setCullHint(Spatial.CullHint.Never);
            playerNode.setCullHint(Spatial.CullHint.Never);
            
        } else {
            
            lineGeometry.setCullHint(Spatial.CullHint.Always);
            bitmapText.setCullHint(Spatial.CullHint.Always);
            playerNode.setCullHint(Spatial.CullHint.Always);
            
        }
        
    }
    
}
