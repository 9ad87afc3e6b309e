// Host stand-in (Minecraft): there is no GPU buffer; it hands on a copy of the matrix.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

public class ProjectionMatrixBuffer implements AutoCloseable {
    public ProjectionMatrixBuffer(String label) {
    }

    public Matrix4f getBuffer(Projection projection) {
        return new Matrix4f(projection.getMatrix());
    }

    @Override
    public void close() {
    }
}
