/*
 * Replacement of the galago library's CameraShakeListener, written from the game's calls.
 */
package com.solrarix.galago.control.camera;

public interface CameraShakeListener {

    /** The shake has ended and the camera is back in place. */
    void done();
}
