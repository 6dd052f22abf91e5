/*
 * Replacement of the galago library's collision listener, written from the game's calls: told
 * which two bodies began to touch.
 */
package com.solrarix.galago.sprite.physics;

public interface CollisionListener {

    void collision(RigidBodyControl a, RigidBodyControl b);
}
