/*
 * Replacement of the galago library's effect manager, written from the game's calls: plays the
 * particle effect registered under a name at a point.
 */
package com.solrarix.galago.app;

import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.HashMap;
import java.util.Map;

public class EffectManager {

    private final Node rootNode;
    private final Map<String, ParticleEmitter> effects = new HashMap<>();

    public EffectManager(Node rootNode) {
        this.rootNode = rootNode;
    }

    /** The emitter stays under the root node; its particles live in world space. */
    public void addEffect(String name, ParticleEmitter emitter) {
        emitter.setParticlesPerSec(0);
        rootNode.attachChild(emitter);
        effects.put(name, emitter);
    }

    public void doEffect(String name, Vector3f position) {
        ParticleEmitter emitter = effects.get(name);
        if (emitter != null) {
            emitter.setLocalTranslation(position);
            emitter.emitAllParticles();
        }
    }
}
