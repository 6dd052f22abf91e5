/*
 * Replacement of the galago library's SimplePhysics2DPlayer, written from the game's calls: the
 * player's node under the level node, and its score.
 */
package com.solrarix.galago.games.simplephysics2d;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

public abstract class SimplePhysics2DPlayer {

    protected SimplePhysics2DGame game;
    protected Node playerNode;
    private int score = 0;

    public SimplePhysics2DPlayer(SimplePhysics2DGame game) {
        this.game = game;
        this.playerNode = new Node("player");
        game.getLevelNode().attachChild(playerNode);
    }

    protected abstract void init();

    protected abstract float getSize();

    public abstract Vector3f getPosition();

    public abstract void doDie();

    public int getScore() {
        return score;
    }

    public void addScore(int points) {
        score += points;
    }
}
