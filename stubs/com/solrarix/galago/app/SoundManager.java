/*
 * Replacement of the galago library's sound manager, written from the game's calls: plays the
 * sounds and music registered by name through jME's AudioNode. With no audio renderer (headless)
 * nothing is loaded or played.
 */
package com.solrarix.galago.app;

import com.jme3.app.SimpleApplication;
import com.jme3.audio.AudioData;
import com.jme3.audio.AudioNode;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    private final SimpleApplication application;
    private final Map<String, AudioNode> sounds = new HashMap<>();

    public SoundManager(SimpleApplication application) {
        this.application = application;
    }

    public void addSound(String name, String path) {
        add(name, path, false);
    }

    public void addMusic(String name, String path) {
        add(name, path, true);
    }

    private void add(String name, String path, boolean music) {
        if (application.getAudioRenderer() != null) {
            AudioNode node = new AudioNode(application.getAssetManager(), path, AudioData.DataType.Buffer);
            node.setPositional(false);
            node.setLooping(music);
            application.getRootNode().attachChild(node);
            sounds.put(name, node);
        }
    }

    public void playSound(String name) {
        if (sounds.containsKey(name)) {
            sounds.get(name).playInstance();
        }
    }

    public void setSoundPitch(String name, float pitch) {
        if (sounds.containsKey(name)) {
            sounds.get(name).setPitch(pitch);
        }
    }

    public void playMusic(String name) {
        if (sounds.containsKey(name)) {
            sounds.get(name).play();
        }
    }

    public void stopMusic(String name) {
        if (sounds.containsKey(name)) {
            sounds.get(name).stop();
        }
    }
}
