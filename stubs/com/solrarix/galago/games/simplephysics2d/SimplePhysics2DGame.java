/*
 * Replacement of the galago library's SimplePhysics2DGame, written from the game's calls: the
 * level node, the player and the started, paused and game-over flags.
 */
package com.solrarix.galago.games.simplephysics2d;

import com.jme3.scene.Node;
import com.solrarix.galago.app.Base2DApplication;

import java.util.logging.Logger;

public abstract class SimplePhysics2DGame {

    protected Base2DApplication baseApplication;
    protected Node rootNode;
    protected Node levelNode;
    protected SimplePhysics2DPlayer player;
    protected boolean started = false;
    protected boolean paused = false;
    protected boolean gameOver = false;
    private Runnable gameOverListener;

    public SimplePhysics2DGame(Base2DApplication baseApplication, Node rootNode) {
        this.baseApplication = baseApplication;
        this.rootNode = rootNode;
        this.levelNode = new Node("level");
        rootNode.attachChild(levelNode);
    }

    public abstract void init();

    /** Keeps the player, builds it and starts play. */
    public void start(SimplePhysics2DPlayer physicsPlayer) {
        this.player = physicsPlayer;
        player.init();
        started = true;
    }

    public void doGameOver() {
        gameOver = true;
        started = false;
        if (gameOverListener != null) {
            gameOverListener.run();
        }
    }

    public void setGameOverListener(Runnable gameOverListener) {
        this.gameOverListener = gameOverListener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public SimplePhysics2DPlayer getPlayer() {
        return player;
    }

    public Node getLevelNode() {
        return levelNode;
    }

    public Base2DApplication getBaseApplication() {
        return baseApplication;
    }

    public void log(String message) {
        Logger.getLogger(getClass().getName()).info(message);
    }
}
