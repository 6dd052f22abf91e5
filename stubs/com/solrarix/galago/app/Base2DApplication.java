/*
 * Replacement of the galago library's Base2DApplication, written from the game's calls: a jME
 * SimpleApplication set up for 2D, with the physics state, sound, effects and saved game data.
 */
package com.solrarix.galago.app;

import com.jme3.app.SimpleApplication;
import com.jme3.audio.AudioListenerState;
import com.solrarix.galago.sprite.physics.Dyn4jAppState;

public abstract class Base2DApplication extends SimpleApplication {

    /** The running application, for the sprite helpers that load materials and add bodies. */
    private static Base2DApplication instance;

    private SoundManager soundManager;
    private EffectManager effectManager;
    private GameSaves gameSaves;

    public Base2DApplication() {
        // No fly camera and no statistics: the audio listener and the physics state alone.
        super(new AudioListenerState(), new Dyn4jAppState());
    }

    public static Base2DApplication getInstance() {
        return instance;
    }

    /** Sets up the 2D view; an application calls it first from its own simpleInitApp. */
    @Override
    public void simpleInitApp() {
        instance = this;
        // The view is 14 units high, centred on the origin; its width follows the window's shape.
        float halfHeight = 7f;
        float halfWidth = halfHeight * cam.getWidth() / cam.getHeight();
        cam.setParallelProjection(true);
        cam.setFrustum(1f, 100f, -halfWidth, halfWidth, halfHeight, -halfHeight);
        inputManager.setCursorVisible(true);
        soundManager = new SoundManager(this);
        effectManager = new EffectManager(rootNode);
        gameSaves = new GameSaves(getClass().getName().replace('.', '/'));
    }

    @Override
    public void destroy() {
        gameSaves.save();
        super.destroy();
    }

    public Dyn4jAppState getDyn4jAppState() {
        return stateManager.getState(Dyn4jAppState.class);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EffectManager getEffectManager() {
        return effectManager;
    }

    public GameSaves getGameSaves() {
        return gameSaves;
    }
}
