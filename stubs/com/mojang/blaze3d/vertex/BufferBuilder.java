// Host stand-in (Minecraft): records the vertices written to it, readable afterwards; nothing is
// uploaded or drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Each vertex is kept as an object with every attribute set; Minecraft's builder packs bytes by a
 * vertex format and skips elements that format lacks.
 */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    /** One recorded vertex. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color, overlay, light;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex last() {
        return vertices.getLast();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        last().color = argb;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        last().overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        last().light = light;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        last().nx = x;
        last().ny = y;
        last().nz = z;
        return this;
    }
}
