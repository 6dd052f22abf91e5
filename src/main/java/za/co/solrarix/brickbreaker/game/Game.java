/*
 * Runs a brick-breaker level on top of a 2D physics game base. init builds a fixed arena:
 * background, floor, roof and two side walls, plus a hidden laser line, a camera shaker and a
 * per-frame control that ticks the power timers. start and doMoveToNextLevel each spawn a random
 * row of bricks and pickups at startHeight, then slide every brick and pickup down one cell. The
 * shake, laser and reverse powers exclude one another through isPowerActive, while double bounce
 * is tracked on its own. Every brick query scans levelNode's children by the names "static" or
 * "pickup" and reads their controls.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.app.Base2DApplication;
import com.solrarix.galago.control.camera.CameraShakeListener;
import com.solrarix.galago.control.camera.CameraShaker;
import com.solrarix.galago.games.simplephysics2d.SimplePhysics2DGame;
import com.solrarix.galago.games.simplephysics2d.SimplePhysics2DPlayer;
import com.solrarix.galago.sprite.Sprite;
import com.solrarix.galago.sprite.physics.RigidBodyControl;
import com.solrarix.galago.util.ColorUtils;
import com.solrarix.galago.util.SpriteUtils;
import com.solrarix.galago.util.Timer;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.shape.Line;

import java.util.ArrayList;

public class Game extends SimplePhysics2DGame {

    /**
     * User-data key stored on the four terrain sprites, with one of the floor, roof or wall
     * constants as its value; the loot and power constants are instead used as boolean user-data
     * keys on pickup sprites.
     */
    public static final String TYPE = "TYPE";
    public static final String TYPE_FLOOR = "TYPE_FLOOR";
    public static final String TYPE_ROOF = "TYPE_ROOF";
    public static final String TYPE_LEFTWALL = "TYPE_LEFTWALL";
    public static final String TYPE_RIGHTWALL = "TYPE_RIGHTWALL";
    public static final String TYPE_LOOT = "TYPE_LOOT";
    public static final String TYPE_SHAKE_POWER = "TYPE_SHAKE_POWER";
    public static final String TYPE_LASER_POWER = "TYPE_LASER_POWER";
    public static final String TYPE_DOUBLE_BOUNCE_POWER = "TYPE_DOUBLE_BOUNCE_POWER";
    public static final String TYPE_REVERSE_POWER = "TYPE_REVERSE_POWER";
    public static final String DEAD = "DEAD";

    /**
     * Shared colour constants; the wall and floor greys are equal, and FLOOR_COLOR is what
     * disableDoubleBounce restores the floor to.
     */
    public static final ColorRGBA BACKGROUND_COLOR = ColorUtils.hsv(0f, 0f, 0.1f);
    public static final ColorRGBA PLAYER_COLOR = new ColorRGBA(0.90196078f, 0.90196078f, 0.90196078f, 1);
    public static final ColorRGBA WALL_COLOR = ColorUtils.hsv(0f, 0f, 0.15f);
    public static final ColorRGBA FLOOR_COLOR = ColorUtils.hsv(0f, 0f, 0.15f);
    public static final ColorRGBA LOOT_COLOR = ColorUtils.hsv(0.15f, 0.6f, 0.9f);
    public static final ColorRGBA PICKUP_COLOR = new ColorRGBA(0f, 0.8f, 0f, 1f);
    public static final ColorRGBA SHAKE_COLOR = ColorUtils.rgb(255, 108, 32);
    public static final ColorRGBA REVERSE_COLOR = ColorUtils.rgb(36, 105, 255);
    public static final ColorRGBA LASER_COLOR = ColorUtils.rgb(255, 0, 0);
    public static final ColorRGBA DOUBLE_BOUNCE_COLOR = ColorUtils.rgb(145, 35, 243);

    //vars
    private float startHeight = 5;
    /**
     * Size of one grid cell in world units: columns sit at -3..3 times spacing, and every row
     * shift moves by exactly one spacing.
     */
    private float spacing = 1;
    /**
     * Gap taken off the brick's drawn size, so with spacing 1 a brick is drawn 0.9 wide while its
     * physics box stays 1 wide.
     */
    private float padding = 0.1f;
    private Sprite background;
    private BitmapFont bitmapFont;

    private Sprite floor;
    private Sprite roof;
    private Sprite leftWall;
    private Sprite rightWall;

    //bricks
    private float brickMoveTime = 0.3f;
    /**
     * Duration and start delay used by every row shift, both downward and upward.
     */
    private float brickMoveDelay = 0.1f;

    /**
     * While shaking, each time this finishes every brick takes one hit and the timer is reset, so
     * damage repeats until the shake ends.
     */
    private Timer shakeDamageTimer = new Timer(50);
    /**
     * Length handed to the camera shaker; the shaker's done callback, not a timer here, ends the
     * shake power.
     */
    private float shakeTime = 300;
    private boolean shaking = false;
    private boolean laser = false;
    private Node laserNode;
    private boolean doubleBounce = false;

    private boolean reverse = false;
    /**
     * Runs only while reverse is true; when it finishes the top row is cleared and the reverse
     * power ends.
     */
    private Timer reverseTimer = new Timer(60);

    private CameraShaker cameraShaker;

    public Game(Base2DApplication baseApplication, Node rootNode) {
        super(baseApplication, rootNode);
    }

    public float getStartHeight() {
        return startHeight;
    }
    
    @Override
    public void init() {

        // Font for the brick health labels; addBrick relies on it, so init must run before any row
        // is added.
        bitmapFont = baseApplication.getAssetManager().loadFont("Interface/Fonts/OpenSansSemibold.fnt");

        // Pushed back to z -10 so it sits behind every other sprite.
        background = SpriteUtils.addSprite(levelNode, 10f, 18);
        SpriteUtils.addColor(background, BACKGROUND_COLOR, true);
        background.move(0, 0, -10f);

        floor = SpriteUtils.addSprite(levelNode, 10f, 2f);
        SpriteUtils.addColor(floor, FLOOR_COLOR, true);
        SpriteUtils.addBoxMass(floor, floor.getWidth(), floor.getHeight(), 0);
        // With the defaults the floor centre lands at -5 - 0.5 = -5.5 and the roof centre at 5 +
        // 1.5 = 6.5.
        SpriteUtils.move(floor, 0, -startHeight - (spacing * 0.5f), 0);
        floor.setName("terrain");
        floor.setUserData(TYPE, TYPE_FLOOR);

        roof = SpriteUtils.addSprite(levelNode, 10f, 2f);
        SpriteUtils.addColor(roof, WALL_COLOR, true);
        RigidBodyControl rbc = SpriteUtils.addBoxMass(roof, roof.getWidth(), roof.getHeight(), 0);
        // The roof and both walls get zero friction; the floor keeps whatever friction addBoxMass
        // gives it.
        rbc.setFriction(0);
        SpriteUtils.move(roof, 0, startHeight + spacing * 1.5f, 0);
        roof.setName("terrain");
        roof.setUserData(TYPE, TYPE_ROOF);

        leftWall = SpriteUtils.addSprite(levelNode, 1f, 10f);
        SpriteUtils.addColor(leftWall, WALL_COLOR, true);
        SpriteUtils.addBoxMass(leftWall, leftWall.getWidth(), leftWall.getHeight(), 0).setFriction(0);
        // Centre at -(3 * spacing + spacing + padding) = -4.1, one cell plus padding outside the
        // outermost brick column at -3; the right wall mirrors it at 4.1.
        SpriteUtils.move(leftWall, -3 * spacing - ((spacing + padding)), spacing * 0.5f, 0);
        leftWall.setName("terrain");
        leftWall.setUserData(TYPE, TYPE_LEFTWALL);

        rightWall = SpriteUtils.addSprite(levelNode, 1f, 10f);
        SpriteUtils.addColor(rightWall, WALL_COLOR, true);
        SpriteUtils.addBoxMass(rightWall, rightWall.getWidth(), rightWall.getHeight(), 0).setFriction(0);
        SpriteUtils.move(rightWall, 3 * spacing + ((spacing + padding)), spacing * 0.5f, 0);
        rightWall.setName("terrain");
        rightWall.setUserData(TYPE, TYPE_RIGHTWALL);

        //laser 
        laserNode = new Node("laser");
        levelNode.attachChild(laserNode);

        // The line spans x -4..4 at z 1, in front of the bricks, so it crosses the whole arena.
        Line laserLine = new Line(new Vector3f(-4, 0, 1), new Vector3f(4, 0, 1));
        laserLine.setLineWidth(3);
        Geometry laserGeom = new Geometry("laser", laserLine);
        Material material = new Material(baseApplication.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", LASER_COLOR);
        laserGeom.setMaterial(material);
        laserNode.attachChild(laserGeom);
        // Starts one cell above -startHeight (y -4 with defaults) and is animated toward
        // startHeight; the cull hint keeps it hidden until doLaserPower.
        laserNode.setLocalTranslation(0, -startHeight + spacing, 0);
        SpriteUtils.interpolate(laserNode, 0, startHeight, 0, 2f, 0, true);
        laserNode.setCullHint(Spatial.CullHint.Always);

        //shaker
        cameraShaker = new CameraShaker(baseApplication.getCamera(), rootNode);
        // When the shake ends, this stops the periodic damage and the rumble and clears shaking,
        // so isPowerActive can turn false before the level advances.
        cameraShaker.setCameraShakeListener(new CameraShakeListener() {

            @Override
            public void done() {
                shakeDamageTimer.stop();
                baseApplication.getSoundManager().stopMusic("rumble");
                shaking = false;

                doMoveToNextLevel();
            }
        });

        levelNode.addControl(new AbstractControl() {

            @Override
            protected void controlUpdate(float tpf) {
                // Timers only advance while the game is started and unpaused, so pausing freezes
                // both powers.
                if (isStarted() && !isPaused()) {

                    if (shaking) {
                        shakeDamageTimer.update(tpf);
                        if (shakeDamageTimer.finished()) {
                            // Reset right after each round of hits so the next round waits a full
                            // timer period.
                            damageAllBricks();
                            shakeDamageTimer.reset();
                        }
                    }

                    if (reverse) {
                        reverseTimer.update(tpf);
                        if (reverseTimer.finished()) {
                            // Pieces raised into the spawn row by reverseAllBricks are removed
                            // before the flag clears; unlike the shake, this does not advance the
                            // level.
                            removeFirstRowBricks();
                            reverseTimer.stop();
                            reverse = false;
                        }
                    }
                }
            }

            @Override
            protected void controlRender(RenderManager rm, ViewPort vp) {
            }
        });

    }

    @Override
    public void start(SimplePhysics2DPlayer physicsPlayer) {
        super.start(physicsPlayer);
        // The new row is placed at startHeight and then slid down, so the first playable row sits
        // at startHeight - spacing.
        addRow();
        moveAllBricks();
    }

    private void addRow() {
        // Limits a row to one ball or power pickup; loot never sets it, so a row may hold several
        // loot stars.
        boolean pickupAdded = false;
        for (int i = -3; i <= 3; i++) {

            // FastMath.nextRandomInt includes both bounds, so 0..10 gives 11 values and a cell is
            // filled on 6 of them; otherwise that column stays empty.
            if (FastMath.nextRandomInt(0, 10) < 6) {
                // Without a player every filled cell becomes a health-1 brick.
                if (player == null) {
                    addBrick(i * spacing, startHeight, 1);
                } else {

                    // At score 0 or below no pickup of any kind can appear, and the fallback brick
                    // gets health nextRandomInt(1, 1) = 1.
                    if (player.getScore() <= 0) {
                        pickupAdded = true;
                    }

                    // A draw of 8..10 (3 of 11) picks a pickup; then index 0..2 gives loot, 3..7 a
                    // ball, and 8..10 the rarer branch below.
                    if (FastMath.nextRandomInt(0, 10) > 7 && !pickupAdded) {
                        int index = FastMath.nextRandomInt(0, 10);
                        if (index < 3) {
                            addLootPickup(i * spacing, startHeight);
                        } else if (index < 8) {
                            addBallPickup(i * spacing, startHeight);
                            pickupAdded = true;
                        } else {
                            // With score above 2 and a bullet count of one, the rare branch gives
                            // another ball; otherwise a power pickup needs score above 3, and
                            // below that the column is left empty.
                            if (player.getScore() > 2 && ((Player) player).getBulletCount() == 1) {
                                pickupAdded = true;
                                addBallPickup(i * spacing, startHeight);
                            } else if (player.getScore() > 3) {
                                index = FastMath.nextRandomInt(0, 10);
                                // Over 0..10 the powers split as reverse 3 values, double bounce
                                // 3, laser 2 and shake 3.
                                if (index < 3) {
                                    addReversePickup(i * spacing, startHeight);
                                } else if (index < 6) {
                                    addDoubleBouncePickup(i * spacing, startHeight);
                                } else if (index < 8) {
                                    addLaserPickup(i * spacing, startHeight);
                                } else {
                                    addShakePickup(i * spacing, startHeight);
                                }
                                pickupAdded = true;
                            }
                        }
                    } else {
                        // Health grows with score: below 10 it is 1..score, so score 4 gives 1 to
                        // 4; from 10 up it runs from half the score, rounded down, to the score,
                        // so score 15 gives 7 to 15.
                        if (player.getScore() < 10) {
                            addBrick(i * spacing, startHeight, FastMath.nextRandomInt(1, player.getScore() + 1));
                        } else {
                            addBrick(i * spacing, startHeight, FastMath.nextRandomInt((int) (player.getScore() * 0.5f), player.getScore() + 1));
                        }
                    }



                }
            }

        }
    }

    public void setColor(Sprite sprite, int health) {
        // Hue is 0.1 plus health/50 with health capped at 45, so health 1 gives 0.12 and 45 or
        // more gives 1.0; the first call adds a colour material, later calls recolour that
        // material in place.
        ColorRGBA colorRGBA = ColorUtils.hsv(0.1f + ((health >= 45 ? 45 : health) / 50f), 0.75f, 0.9f);
        if (sprite.getMaterial() == null) {
            SpriteUtils.addColor(sprite, colorRGBA, true);
        } else {
            sprite.getMaterial().setColor("Color", colorRGBA);
        }
    }

    private void addBrick(float x, float y, int health) {

        Sprite brickSprite = SpriteUtils.addSprite(levelNode, spacing - padding, spacing - padding);
        setColor(brickSprite, health);
        // "static" is the name every scan in this class matches on; pickups reuse it, so scans
        // that need real bricks also check for a BrickControl.
        brickSprite.setUserData("static", true);
        brickSprite.setName("static");

        BitmapText text = new BitmapText(bitmapFont);
        text.setText("" + health);
        text.setSize(0.4f);
        text.setColor(BACKGROUND_COLOR);
        // The label is a child of the brick, placed in front of it at z 0.2 and put in the
        // transparent bucket so its glyphs draw over the brick face.
        text.setLocalTranslation(-0.15f, 0.35f, 0.2f);
        text.setQueueBucket(RenderQueue.Bucket.Transparent);
        brickSprite.attachChild(text);

        // The physics box uses the full cell size rather than the padded drawn size, so
        // neighbouring boxes touch.
        SpriteUtils.addBoxMass(brickSprite, spacing, spacing, 0);
        SpriteUtils.move(brickSprite, x, y, 0);

        // BrickControl receives the label and the starting health; colour changes go back through
        // setColor.
        brickSprite.addControl(new BrickControl(this, text, health));
    }

    public BitmapFont getBitmapFont() {
        return bitmapFont;
    }

    private void addBallPickup(float x, float y) {

        // A quarter-cell dot with a pulsing ring child; its physics circle has radius 0.35 cell,
        // wider than the drawn dot.
        Sprite pickup = new Sprite("pickup", spacing * 0.25f, spacing * 0.25f);
        pickup.setImage("Textures/dot.png");
        pickup.getMaterial().setColor("Color", PLAYER_COLOR);
        pickup.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        // Named "static" so the row shift and row removal scans move and clear it along with the
        // bricks; the user-data flag marks the pickup's kind.
        pickup.setName("static");
        pickup.setUserData("pickup", true); //mark as pickup
        levelNode.attachChild(pickup);

        Sprite ring = new Sprite("ring", 0.5f, 0.5f);
        ring.setImage("Textures/ring2.png");
        ring.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        ring.getMaterial().setColor("Color", PLAYER_COLOR);
        pickup.attachChild(ring);
        SpriteUtils.scaleDown(ring, 1.2f, 1.2f, 0.3f, 0, true);

        SpriteUtils.addCircleMass(pickup, spacing * 0.35f, 0);
        SpriteUtils.move(pickup, x, y, 0);

        pickup.addControl(new PickupControl(this));
    }

    /**
     * Built the same way as addBallPickup; only the dot colour, the TYPE_REVERSE_POWER flag and
     * the attached control differ.
     */
    private void addReversePickup(float x, float y) {

        Sprite pickup = new Sprite("pickup", spacing * 0.25f, spacing * 0.25f);
        pickup.setImage("Textures/dot.png");
        pickup.getMaterial().setColor("Color", REVERSE_COLOR);
        pickup.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        pickup.setName("static");
        pickup.setUserData(TYPE_REVERSE_POWER, true); //mark as pickup
        levelNode.attachChild(pickup);

        Sprite ring = new Sprite("ring", 0.5f, 0.5f);
        ring.setImage("Textures/ring2.png");
        ring.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        ring.getMaterial().setColor("Color", PLAYER_COLOR);
        pickup.attachChild(ring);
        SpriteUtils.scaleDown(ring, 1.2f, 1.2f, 0.3f, 0, true);

        SpriteUtils.addCircleMass(pickup, spacing * 0.35f, 0);
        SpriteUtils.move(pickup, x, y, 0);

        pickup.addControl(new ReversePickupControl(this));
    }

    /**
     * Same build as the other power pickups, with SHAKE_COLOR, the TYPE_SHAKE_POWER flag and
     * ShakePickupControl.
     */
    private void addShakePickup(float x, float y) {

        Sprite pickup = new Sprite("pickup", spacing * 0.25f, spacing * 0.25f);
        pickup.setImage("Textures/dot.png");
        pickup.getMaterial().setColor("Color", SHAKE_COLOR);
        pickup.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        pickup.setName("static");
        pickup.setUserData(TYPE_SHAKE_POWER, true); //mark as pickup
        levelNode.attachChild(pickup);

        Sprite ring = new Sprite("ring", 0.5f, 0.5f);
        ring.setImage("Textures/ring2.png");
        ring.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        ring.getMaterial().setColor("Color", PLAYER_COLOR);
        pickup.attachChild(ring);
        SpriteUtils.scaleDown(ring, 1.2f, 1.2f, 0.3f, 0, true);

        SpriteUtils.addCircleMass(pickup, spacing * 0.35f, 0);
        SpriteUtils.move(pickup, x, y, 0);

        pickup.addControl(new ShakePickupControl(this));
    }

    /**
     * Same build as the other power pickups, with LASER_COLOR, the TYPE_LASER_POWER flag and
     * LaserPickupControl.
     */
    private void addLaserPickup(float x, float y) {

        Sprite pickup = new Sprite("pickup", spacing * 0.25f, spacing * 0.25f);
        pickup.setImage("Textures/dot.png");
        pickup.getMaterial().setColor("Color", LASER_COLOR);
        pickup.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        pickup.setName("static");
        pickup.setUserData(TYPE_LASER_POWER, true); //mark as pickup
        levelNode.attachChild(pickup);

        Sprite ring = new Sprite("ring", 0.5f, 0.5f);
        ring.setImage("Textures/ring2.png");
        ring.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        ring.getMaterial().setColor("Color", PLAYER_COLOR);
        pickup.attachChild(ring);
        SpriteUtils.scaleDown(ring, 1.2f, 1.2f, 0.3f, 0, true);

        SpriteUtils.addCircleMass(pickup, spacing * 0.35f, 0);
        SpriteUtils.move(pickup, x, y, 0);

        pickup.addControl(new LaserPickupControl(this));
    }

    /**
     * Same build as the other power pickups, with DOUBLE_BOUNCE_COLOR, the
     * TYPE_DOUBLE_BOUNCE_POWER flag and DoubleBouncePickupControl.
     */
    private void addDoubleBouncePickup(float x, float y) {

        Sprite pickup = new Sprite("pickup", spacing * 0.25f, spacing * 0.25f);
        pickup.setImage("Textures/dot.png");
        pickup.getMaterial().setColor("Color", DOUBLE_BOUNCE_COLOR);
        pickup.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        pickup.setName("static");
        pickup.setUserData(TYPE_DOUBLE_BOUNCE_POWER, true); //mark as pickup
        levelNode.attachChild(pickup);

        Sprite ring = new Sprite("ring", 0.5f, 0.5f);
        ring.setImage("Textures/ring2.png");
        ring.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        ring.getMaterial().setColor("Color", PLAYER_COLOR);
        pickup.attachChild(ring);
        SpriteUtils.scaleDown(ring, 1.2f, 1.2f, 0.3f, 0, true);

        SpriteUtils.addCircleMass(pickup, spacing * 0.35f, 0);
        SpriteUtils.move(pickup, x, y, 0);

        pickup.addControl(new DoubleBouncePickupControl(this));
    }

    private void addLootPickup(float x, float y) {

        // Loot is a half-cell star that pulses itself rather than through a ring child, with a
        // physics radius of 0.45 cell.
        Sprite pickup = new Sprite("pickup", spacing * 0.5f, spacing * 0.5f);
        pickup.setImage("Textures/star.png");
        pickup.getMaterial().setFloat("AlphaDiscardThreshold", 0.5f);
        pickup.getMaterial().setColor("Color", LOOT_COLOR);
        pickup.setName("static");
        pickup.setUserData(TYPE_LOOT, true); //mark as pickup
        levelNode.attachChild(pickup);
        SpriteUtils.scaleDown(pickup, 1.2f, 1.2f, 0.3f, 0, true);

        SpriteUtils.addCircleMass(pickup, spacing * 0.45f, 0);
        SpriteUtils.move(pickup, x, y, 0);

        pickup.addControl(new LootControl(this));
    }

    //power ups
    private void damageAllBricks() {
        // Hits each brick once per call; pickups share the "static" name but have no BrickControl,
        // so they are skipped.
        log("Damage All Bricks");
        for (int i = 0; i < levelNode.getQuantity(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && spatial.getName().equals("static")) {

                Sprite brickSprite = (Sprite) spatial;
                if (brickSprite.getControl(BrickControl.class) != null) {
                    brickSprite.getControl(BrickControl.class).doHit();
                }
            }
        }
    }

    /**
     * Move all bricks down
     */
    private void moveAllBricks() {

        for (int i = 0; i < levelNode.getQuantity(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && (spatial.getName().equals("static") || spatial.getName().equals("pickup"))) {

                Sprite brickSprite = (Sprite) spatial;

                // Each piece tweens one cell below its local position at call time, and all pieces
                // share the same time and delay so the grid moves together.
                SpriteUtils.interpolate(brickSprite, brickSprite.getLocalTranslation().x, brickSprite.getLocalTranslation().y - spacing, 0, brickMoveTime, brickMoveDelay, false);
            }
        }
    }

    /**
     * Counts pickups as well as bricks, whether they are dead or alive.
     */
    private int getBrickCount() {
        int count = 0;
        for (int i = 0; i < levelNode.getQuantity(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && (spatial.getName().equals("static") || spatial.getName().equals("pickup"))) {
                count++;
            }
        }

        return count;
    }

    private void reverseAllBricks() {

        for (int i = 0; i < levelNode.getQuantity(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && (spatial.getName().equals("static") || spatial.getName().equals("pickup"))) {

                Sprite brickSprite = (Sprite) spatial;

                // Mirror of moveAllBricks: every brick and pickup is lifted one cell.
                SpriteUtils.interpolate(brickSprite, brickSprite.getLocalTranslation().x, brickSprite.getLocalTranslation().y + spacing, 0, brickMoveTime, brickMoveDelay, false);
            }
        }
    }

    private void removeFirstRowBricks() {
        // Matches are collected first and removed afterwards, because detaching children while
        // indexing levelNode would shift the later indices.
        ArrayList<Sprite> removeList = new ArrayList<Sprite>();
        int i;
        for (i = 0; i < levelNode.getChildren().size(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && (spatial.getName().equals("static") || spatial.getName().equals("pickup"))) {

                Sprite brickSprite = (Sprite) spatial;
                // Anything whose physics centre is at or above startHeight - 0.1, 4.9 with
                // defaults, counts as the top row.
                if (brickSprite.getControl(RigidBodyControl.class).getPhysicLocation().y >= (startHeight - 0.1f)) {
                    removeList.add(brickSprite);
                }
            }
        }

        for (i = 0; i < removeList.size(); i++) {
            Sprite sprite = removeList.get(i);
            // The body is removed from the physics space as well as from the scene graph.
            getBaseApplication().getDyn4jAppState().getPhysicsSpace().remove(sprite);
            sprite.removeFromParent();
        }
    }

    //game control
    public void doMoveToNextLevel() {

        // The score rises before addRow, so the new row's health range already uses the raised
        // score.
        this.baseApplication.getSoundManager().playSound("levelup");

        player.addScore(1);
        addRow();
        moveAllBricks();

    }

    public float getSpacing() {
        return spacing;
    }

    public void doShakerPower() {
        // Ignored while the shake, laser or reverse power is active; an active double bounce does
        // not block it.
        if (!isPowerActive()) {

            baseApplication.getSoundManager().playMusic("rumble");
            // Amplitude 0.1 for shakeTime; the listener set in init ends the power when the shake
            // is done.
            cameraShaker.shake(0.1f, shakeTime);
            shaking = true;
            shakeDamageTimer.start();
        }

    }

    public void doReversePower() {

        if (!isPowerActive()) {

            // Lifts every piece one cell; when reverseTimer finishes, whatever has reached the
            // spawn row is removed.
            reverse = true;
            reverseAllBricks();
            reverseTimer.start();
            baseApplication.getSoundManager().playSound("reverse");
        }

    }

    public void doLaserPower() {
        if (!isPowerActive()) {
            laser = true;
            // Showing the line is done only through the cull hint; doLaserDamage hides it again.
            laserNode.setCullHint(Spatial.CullHint.Never);
            baseApplication.getSoundManager().playMusic("laser");
            ((Player) player).setAimingEnabled(false);
        }

    }

    public void doLaserDamage() {
        // Copies the laser's current position before the sweep.
        Vector3f laserPos = laserNode.getLocalTranslation().clone();
        for (int i = 0; i < levelNode.getQuantity(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && spatial.getName().equals("static")) {

                Sprite brickSprite = (Sprite) spatial;

                if (brickSprite.getControl(BrickControl.class) != null) {

                    //get pos
                    Vector3f pos = new Vector3f(0, brickSprite.getControl(RigidBodyControl.class).getPhysicLocation().y, 0);
                    if (pos.distance(laserPos) <= spacing * 0.5f) {
                        brickSprite.getControl(BrickControl.class).doDestroy();
                    }
                }

            }
        }
        // The laser power ends on every call, whether or not any brick was in range.
        laserNode.setCullHint(Spatial.CullHint.Always);
        laser = false;
        baseApplication.getSoundManager().stopMusic("laser");
        ((Player) player).setAimingEnabled(true);

        // Checked after the sweep; if no live brick remains, the level advances.
        if (getAliveBrickCount() == 0) {
            doMoveToNextLevel();
        }
    }

    /**
     * Only bricks whose BrickControl does not report dead are counted; pickups are excluded.
     */
    private int getAliveBrickCount() {
        int count = 0;
        for (int i = 0; i < levelNode.getQuantity(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && spatial.getName().equals("static")) {

                Sprite brickSprite = (Sprite) spatial;

                if (brickSprite.getControl(BrickControl.class) != null && !brickSprite.getControl(BrickControl.class).isDead()) {
                    count++;
                }
            }
        }

        return count;
    }

    public void doDoubleBouncePower() {
        if (!isPowerActive()) {
            // Not part of isPowerActive, so it can run alongside the other powers; the floor keeps
            // DOUBLE_BOUNCE_COLOR until disableDoubleBounce.
            doubleBounce = true;
            floor.getMaterial().setColor("Color", DOUBLE_BOUNCE_COLOR);
        }

    }

    public boolean isPowerActive() {
        // Double bounce is left out on purpose, so only these three block a new power.
        return shaking || laser || reverse;
    }

    public boolean isDoubleBounceActive() {
        return doubleBounce;
    }

    public boolean isLaserActive() {
        return laser;
    }

    public void disableDoubleBounce() {
        doubleBounce = false;
        floor.getMaterial().setColor("Color", FLOOR_COLOR);
    }

    public void reviveGame() {
        // The lowest rows are dropped first; then the inherited started, paused and gameOver
        // fields are set directly so play resumes.
        this.removeLastRowBricks();
        started = true;
        paused = false;
        gameOver = false;
    }

    private void removeLastRowBricks() {
        ArrayList<Sprite> removeList = new ArrayList<Sprite>();
        int i;
        for (i = 0; i < levelNode.getChildren().size(); i++) {
            Spatial spatial = levelNode.getChild(i);
            if (spatial.getName() != null && (spatial.getName().equals("static") || spatial.getName().equals("pickup"))) {

                Sprite brickSprite = (Sprite) spatial;
                // The threshold is -startHeight + 3 * spacing + 0.1, which is -1.9 with defaults,
                // so pieces at y -2 and below are removed.
                if (brickSprite.getControl(RigidBodyControl.class).getPhysicLocation().y <= (-startHeight + (spacing * 3) + 0.1f)) {
                    removeList.add(brickSprite);
                }
            }
        }

        for (i = 0; i < removeList.size(); i++) {
            Sprite sprite = removeList.get(i);
            getBaseApplication().getDyn4jAppState().getPhysicsSpace().remove(sprite);
            sprite.removeFromParent();
        }
    }
}
