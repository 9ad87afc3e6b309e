// Host stand-in (Minecraft): a model part's pivot, in model pixels, and its rotation.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f) {
            pose.mulPose(new Quaternionf().rotationZYX(0f, yRot, xRot));
        }
    }
}
