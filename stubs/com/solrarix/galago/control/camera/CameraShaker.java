/*
 * Replacement of the galago library's CameraShaker, written from the game's calls: moves the
 * camera at random for a time, then puts it back and tells its listener.
 */
package com.solrarix.galago.control.camera;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.control.AbstractControl;
import com.solrarix.galago.util.Timer;

public class CameraShaker extends AbstractControl {

    private final Camera camera;
    private final Vector3f home = new Vector3f();
    private CameraShakeListener cameraShakeListener;
    private Timer timer = new Timer(0);
    private float strength;
    private boolean shaking = false;

    public CameraShaker(Camera camera, Node rootNode) {
        this.camera = camera;
        rootNode.addControl(this);
    }

    public void setCameraShakeListener(CameraShakeListener cameraShakeListener) {
        this.cameraShakeListener = cameraShakeListener;
    }

    /** Shakes by up to strength for time in Timer units (frames at 60 a second). */
    public void shake(float strength, float time) {
        if (!shaking) {
            home.set(camera.getLocation());
        }
        this.strength = strength;
        timer = new Timer(time);
        timer.start();
        shaking = true;
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (shaking) {
            timer.update(tpf);
            if (timer.finished()) {
                shaking = false;
                camera.setLocation(home);
                if (cameraShakeListener != null) {
                    cameraShakeListener.done();
                }
            } else {
                camera.setLocation(home.add(FastMath.nextRandomFloat() * 2 * strength - strength, FastMath.nextRandomFloat() * 2 * strength - strength, 0));
            }
        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
