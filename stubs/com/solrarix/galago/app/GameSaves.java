/*
 * Replacement of the galago library's saves, written from the game's calls: the game data, loaded
 * at start and saved with jME's SaveGame.
 */
package com.solrarix.galago.app;

import jme3tools.savegame.SaveGame;

public class GameSaves {

    private static final String DATA_NAME = "gamedata";
    private final String gamePath;
    private final GameData gameData;

    public GameSaves(String gamePath) {
        this.gamePath = gamePath;
        GameData loaded = (GameData) SaveGame.loadGame(gamePath, DATA_NAME);
        gameData = loaded == null ? new GameData() : loaded;
    }

    public GameData getGameData() {
        return gameData;
    }

    public void save() {
        SaveGame.saveGame(gamePath, DATA_NAME, gameData);
    }
}
