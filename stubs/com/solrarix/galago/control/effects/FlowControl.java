/*
 * Replacement of the galago library's FlowControl, written from the game's calls: a repeating
 * texture whose coordinates scroll at a set speed across its geometry.
 */
package com.solrarix.galago.control.effects;

import com.jme3.material.Material;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.control.AbstractControl;
import com.jme3.texture.Texture;
import com.solrarix.galago.app.Base2DApplication;

import java.nio.FloatBuffer;

public class FlowControl extends AbstractControl {

    private final Material material;
    private final float speedX;
    private final float speedY;

    public FlowControl(String texture, float speedX, float speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
        Texture image = Base2DApplication.getInstance().getAssetManager().loadTexture(texture);
        image.setWrap(Texture.WrapMode.Repeat);
        material = new Material(Base2DApplication.getInstance().getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        material.setTexture("ColorMap", image);
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    protected void controlUpdate(float tpf) {
        VertexBuffer texCoords = ((Geometry) spatial).getMesh().getBuffer(VertexBuffer.Type.TexCoord);
        FloatBuffer data = (FloatBuffer) texCoords.getData();
        for (int i = 0; i < data.limit(); i += 2) {
            data.put(i, data.get(i) + speedX * tpf);
            data.put(i + 1, data.get(i + 1) + speedY * tpf);
        }
        texCoords.updateData(data);
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
