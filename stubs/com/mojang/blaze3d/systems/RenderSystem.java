// Host stand-in (Minecraft): nothing is drawn; it keeps the projection last set.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;

import org.joml.Matrix4f;

public final class RenderSystem {
    public static Matrix4f projection = new Matrix4f();
    public static ProjectionType projectionType = ProjectionType.ORTHOGRAPHIC;

    private RenderSystem() {
    }

    public static void setProjectionMatrix(Matrix4f matrix, ProjectionType type) {
        projection = matrix;
        projectionType = type;
    }
}
