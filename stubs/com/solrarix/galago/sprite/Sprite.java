/*
 * Replacement of the galago library's Sprite, written from the game's calls: a node holding one
 * geometry, by default a width x height quad centred on the origin.
 */
package com.solrarix.galago.sprite;

import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Quad;
import com.solrarix.galago.app.Base2DApplication;

public class Sprite extends Node {

    protected String name;
    protected float width;
    protected float height;
    protected Geometry geometry;
    /** The sprite sheet's grid and the cell this sprite shows. */
    protected int columns;
    protected int rows;
    protected int column;
    protected int row;

    public Sprite(String name, float width, float height) {
        this(name, width, height, 1, 1, 0, 0);
    }

    public Sprite(String name, float width, float height, int columns, int rows, int column, int row) {
        super(name);
        this.name = name;
        this.width = width;
        this.height = height;
        this.columns = columns;
        this.rows = rows;
        this.column = column;
        this.row = row;
        initializeSprite();
    }

    protected void initializeSprite() {
        Quad quad = new Quad(width, height);
        float u = 1f / columns;
        float v = 1f / rows;
        quad.setBuffer(VertexBuffer.Type.TexCoord, 2, new float[]{
            column * u, row * v, (column + 1) * u, row * v, (column + 1) * u, (row + 1) * v, column * u, (row + 1) * v});
        geometry = new Geometry(name + "_geom", quad);
        geometry.setLocalTranslation(-width * 0.5f, -height * 0.5f, 0);
        attachChild(geometry);
    }

    /** An Unshaded, alpha-blended material showing the image. */
    public void setImage(String path) {
        Material material = new Material(Base2DApplication.getInstance().getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        material.setTexture("ColorMap", Base2DApplication.getInstance().getAssetManager().loadTexture(path));
        material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        setMaterial(material);
        setQueueBucket(RenderQueue.Bucket.Transparent);
    }

    /** Sets the sprite's own geometry's material, leaving attached children as they are. */
    @Override
    public void setMaterial(Material material) {
        geometry.setMaterial(material);
    }

    public Material getMaterial() {
        return geometry.getMaterial();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
