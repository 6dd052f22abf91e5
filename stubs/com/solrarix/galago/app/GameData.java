/*
 * Replacement of the galago library's game data, written from the game's calls: one saved level
 * value.
 */
package com.solrarix.galago.app;

import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.Savable;

import java.io.IOException;

public class GameData implements Savable {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        ex.getCapsule(this).write(level, "level", 0);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        level = im.getCapsule(this).readInt("level", 0);
    }
}
