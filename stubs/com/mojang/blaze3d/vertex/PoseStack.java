// Host stand-in (Minecraft): a stack of poses, each a position matrix with its normal matrix.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }

    public void pushPose() {
        Pose last = last();
        stack.push(new Pose(new Matrix4f(last.pose()), new Matrix3f(last.normal())));
    }

    public void popPose() {
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    /** A negative uniform scale mirrors the normals; an uneven one scales them inversely. */
    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
        // Minecraft compares absolute values and flips normals by each axis's sign; here the
        // values must be equal, so (s, s, -s) scales normals by (1/s, 1/s, -1/s).
        if (x == y && y == z) {
            if (x < 0) {
                last().normal().scale(-1f);
            }
        } else {
            last().normal().scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose().rotate(rotation);
        last().normal().rotate(rotation);
    }

    public void rotateAround(Quaternionfc rotation, float x, float y, float z) {
        last().pose().rotateAround(rotation, x, y, z);
        last().normal().rotate(rotation);
    }
}
