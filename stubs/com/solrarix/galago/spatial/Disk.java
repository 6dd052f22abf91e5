/*
 * Replacement of the galago library's Disk, written from the game's calls: a filled circle.
 */
package com.solrarix.galago.spatial;

import com.jme3.math.FastMath;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;

public class Disk extends Mesh {

    public Disk(int samples, float radius) {
        // A centre vertex and a ring of samples vertices, joined as a triangle fan.
        float[] positions = new float[(samples + 1) * 3];
        float[] texCoords = new float[(samples + 1) * 2];
        short[] indexes = new short[samples * 3];
        texCoords[0] = 0.5f;
        texCoords[1] = 0.5f;
        for (int i = 0; i < samples; i++) {
            float angle = FastMath.TWO_PI * i / samples;
            positions[(i + 1) * 3] = FastMath.cos(angle) * radius;
            positions[(i + 1) * 3 + 1] = FastMath.sin(angle) * radius;
            texCoords[(i + 1) * 2] = 0.5f + FastMath.cos(angle) * 0.5f;
            texCoords[(i + 1) * 2 + 1] = 0.5f + FastMath.sin(angle) * 0.5f;
            indexes[i * 3] = 0;
            indexes[i * 3 + 1] = (short) (i + 1);
            indexes[i * 3 + 2] = (short) ((i + 1) % samples + 1);
        }
        setBuffer(VertexBuffer.Type.Position, 3, positions);
        setBuffer(VertexBuffer.Type.TexCoord, 2, texCoords);
        setBuffer(VertexBuffer.Type.Index, 3, indexes);
        updateBound();
    }
}
