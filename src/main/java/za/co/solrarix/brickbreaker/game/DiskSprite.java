/*
 * Sprite whose geometry is a flat 24-segment disk with radius half the given width; the height
 * goes to the base class but does not shape the disk.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.spatial.Disk;
import com.solrarix.galago.sprite.Sprite;
import com.jme3.scene.Geometry;

public class DiskSprite extends Sprite {

    public DiskSprite(String name, float width, float height) {
        super(name, width, height, 1, 1, 0, 0);
    }

    @Override
    protected void initializeSprite() {
        Disk disk = new Disk(24, this.width * 0.5f);
        this.geometry = new Geometry(this.name + "_geom", disk);
        attachChild(geometry);
    }
}
