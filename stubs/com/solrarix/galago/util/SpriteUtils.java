/*
 * Replacement of the galago library's SpriteUtils, written from the game's calls: adding sprites,
 * colours and bodies, placing them, and easing a spatial's position or scale.
 */
package com.solrarix.galago.util;

import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.solrarix.galago.app.Base2DApplication;
import com.solrarix.galago.sprite.Sprite;
import com.solrarix.galago.sprite.physics.RigidBodyControl;
import org.dyn4j.geometry.Convex;
import org.dyn4j.geometry.Geometry;

public final class SpriteUtils {

    private SpriteUtils() {
    }

    public static Sprite addSprite(Node parent, float width, float height) {
        Sprite sprite = new Sprite("sprite", width, height);
        parent.attachChild(sprite);
        return sprite;
    }

    public static void addColor(Sprite sprite, ColorRGBA color, boolean transparent) {
        Material material = new Material(Base2DApplication.getInstance().getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", color);
        if (transparent) {
            material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        }
        sprite.setMaterial(material);
    }

    public static RigidBodyControl addBoxMass(Sprite sprite, float width, float height, float mass) {
        return addMass(sprite, Geometry.createRectangle(width, height), mass);
    }

    public static RigidBodyControl addCircleMass(Sprite sprite, float radius, float mass) {
        return addMass(sprite, Geometry.createCircle(radius), mass);
    }

    private static RigidBodyControl addMass(Sprite sprite, Convex shape, float mass) {
        RigidBodyControl rigidBodyControl = new RigidBodyControl(shape, mass);
        sprite.addControl(rigidBodyControl);
        rigidBodyControl.setPhysicLocation(sprite.getWorldTranslation().x, sprite.getWorldTranslation().y);
        Base2DApplication.getInstance().getDyn4jAppState().getPhysicsSpace().add(rigidBodyControl);
        return rigidBodyControl;
    }

    /** Places the sprite and its body. */
    public static void move(Sprite sprite, float x, float y, float z) {
        sprite.setLocalTranslation(x, y, z);
        RigidBodyControl rigidBodyControl = sprite.getControl(RigidBodyControl.class);
        if (rigidBodyControl != null) {
            rigidBodyControl.setPhysicLocation(x, y);
        }
    }

    /** Slides the spatial to the point; with loop, again and again from where it started. */
    public static void interpolate(Spatial spatial, float x, float y, float z, float seconds, float delay, boolean loop) {
        spatial.addControl(new Ease(false, spatial.getLocalTranslation(), new Vector3f(x, y, z), seconds, delay, loop));
    }

    /** Eases the scale to (scaleX, scaleY). */
    public static void scaleBounce(Spatial spatial, float scaleX, float scaleY, float seconds, float delay, boolean loop) {
        spatial.addControl(new Ease(true, spatial.getLocalScale(), new Vector3f(scaleX, scaleY, 1), seconds, delay, loop));
    }

    /** Eases the scale from (scaleX, scaleY) down to 1; with loop it pulses. */
    public static void scaleDown(Spatial spatial, float scaleX, float scaleY, float seconds, float delay, boolean loop) {
        spatial.addControl(new Ease(true, new Vector3f(scaleX, scaleY, 1), Vector3f.UNIT_XYZ, seconds, delay, loop));
    }

    /** Eases a spatial's translation or scale from one value to another, then removes itself. */
    private static class Ease extends AbstractControl {

        private final boolean scale;
        private final Vector3f from;
        private final Vector3f to;
        private final float seconds;
        private final float delay;
        private final boolean loop;
        private float time = 0;

        Ease(boolean scale, Vector3f from, Vector3f to, float seconds, float delay, boolean loop) {
            this.scale = scale;
            this.from = from.clone();
            this.to = to.clone();
            this.seconds = seconds;
            this.delay = delay;
            this.loop = loop;
        }

        @Override
        protected void controlUpdate(float tpf) {
            time += tpf;
            float t = FastMath.clamp((time - delay) / seconds, 0, 1);
            Vector3f value = new Vector3f().interpolateLocal(from, to, t * t * (3 - 2 * t));
            if (scale) {
                spatial.setLocalScale(value);
            } else {
                spatial.setLocalTranslation(value);
            }
            if (t >= 1) {
                if (loop) {
                    time = 0;
                } else {
                    spatial.removeControl(this);
                }
            }
        }

        @Override
        protected void controlRender(RenderManager rm, ViewPort vp) {
        }
    }
}
