/*
 * Replacement of the galago library's RigidBodyControl, written from the game's calls: a jME
 * control over one dyn4j body. A body of mass 0 is static and follows its spatial; a body with
 * mass moves its spatial.
 */
package com.solrarix.galago.sprite.physics;

import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;
import org.dyn4j.dynamics.Body;
import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.geometry.Convex;
import org.dyn4j.geometry.MassType;

public class RigidBodyControl extends AbstractControl {

    private final Body body = new Body();
    private final BodyFixture fixture;

    public RigidBodyControl(Convex shape, float mass) {
        fixture = body.addFixture(shape);
        if (mass > 0) {
            fixture.setDensity(mass / shape.getArea());
            body.setMass(MassType.NORMAL);
        } else {
            body.setMass(MassType.INFINITE);
        }
        body.setUserData(this);
    }

    public Body getBody() {
        return body;
    }

    private boolean isStatic() {
        return body.getMass().isInfinite();
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (isStatic()) {
            setPhysicLocation(spatial.getWorldTranslation().x, spatial.getWorldTranslation().y);
        } else {
            spatial.setLocalTranslation((float) body.getTransform().getTranslationX(), (float) body.getTransform().getTranslationY(), spatial.getLocalTranslation().z);
        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    public void setPhysicLocation(float x, float y) {
        body.getTransform().setTranslation(x, y);
    }

    /** The body's position; it still answers after the body has left the physics space. */
    public Vector3f getPhysicLocation() {
        return new Vector3f((float) body.getTransform().getTranslationX(), (float) body.getTransform().getTranslationY(), 0);
    }

    public void setSensor(boolean sensor) {
        fixture.setSensor(sensor);
    }

    /** An inactive body takes no more part in the simulation. */
    public void setActive(boolean active) {
        body.setEnabled(active);
    }

    public void setLinearVelocity(float x, float y) {
        body.setLinearVelocity(x, y);
    }

    public Vector3f getLinearVelocity() {
        return new Vector3f((float) body.getLinearVelocity().x, (float) body.getLinearVelocity().y, 0);
    }

    public void setGravityScale(float scale) {
        body.setGravityScale(scale);
    }

    public void setFriction(float friction) {
        fixture.setFriction(friction);
    }

    public void setRestitution(float restitution) {
        fixture.setRestitution(restitution);
    }

    public void clearForces() {
        body.clearForce();
    }
}
