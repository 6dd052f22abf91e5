/*
 * A Sprite drawn as one upward-pointing triangle, its mesh built in initializeSprite from the
 * constructor's width and height.
 */
package za.co.solrarix.brickbreaker.game;

import com.solrarix.galago.sprite.Sprite;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;

public class PyramidSprite extends Sprite {

    public PyramidSprite(String name, float width, float height) {
        super(name, width, height);
    }

    @Override
    protected void initializeSprite() {
        // A triangle pointing up, width wide at its base and height high, centred on the origin.
        Mesh pyramid = new Mesh();
        pyramid.setBuffer(VertexBuffer.Type.Position, 3, new float[]{
            -this.width * 0.5f, -this.height * 0.5f, 0,
            this.width * 0.5f, -this.height * 0.5f, 0,
            0, this.height * 0.5f, 0});
        // One triangle listed counter-clockwise, so it faces +z; width 1 and height 0.6 give
        // (-0.5,-0.3), (0.5,-0.3), (0,0.3).
        pyramid.setBuffer(VertexBuffer.Type.Index, 3, new short[]{0, 1, 2});
        pyramid.updateBound();
        this.geometry = new Geometry(this.name + "_geom", pyramid);
        attachChild(geometry);
    }
}
