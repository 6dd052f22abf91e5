/*
 * Replacement of the galago library's physics state and space, written from the game's calls: an
 * AppState stepping a dyn4j World each frame and telling the collision listener, after the step,
 * which bodies began to touch.
 */
package com.solrarix.galago.sprite.physics;

import com.jme3.app.state.AbstractAppState;
import com.jme3.scene.Spatial;
import org.dyn4j.dynamics.Body;
import org.dyn4j.dynamics.contact.Contact;
import org.dyn4j.world.ContactCollisionData;
import org.dyn4j.world.World;
import org.dyn4j.world.listener.ContactListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Dyn4jAppState extends AbstractAppState {

    private final World<Body> world = new World<>();
    private final List<Body[]> begun = new ArrayList<>();
    private CollisionListener collisionListener;

    public Dyn4jAppState() {
        world.getSettings().setAtRestDetectionEnabled(false);
        world.addContactListener(new ContactListenerAdapter<Body>() {
            @Override
            public void begin(ContactCollisionData<Body> collision, Contact contact) {
                begun.add(new Body[]{collision.getBody1(), collision.getBody2()});
            }
        });
    }

    /** This state is its own physics space. */
    public Dyn4jAppState getPhysicsSpace() {
        return this;
    }

    public void setCollisionListener(CollisionListener collisionListener) {
        this.collisionListener = collisionListener;
    }

    public void add(RigidBodyControl rigidBodyControl) {
        world.addBody(rigidBodyControl.getBody());
    }

    public void remove(RigidBodyControl rigidBodyControl) {
        world.removeBody(rigidBodyControl.getBody());
    }

    public void remove(Spatial spatial) {
        remove(spatial.getControl(RigidBodyControl.class));
    }

    @Override
    public void update(float tpf) {
        world.update(tpf, 4);
        for (Body[] pair : begun) {
            // A body that an earlier pair's listener removed has left the game.
            if (collisionListener != null && world.containsBody(pair[0]) && world.containsBody(pair[1])) {
                collisionListener.collision((RigidBodyControl) pair[0].getUserData(), (RigidBodyControl) pair[1].getUserData());
            }
        }
        begun.clear();
    }
}
