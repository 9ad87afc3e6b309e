// Host stand-in (Minecraft): the player renderer. It copies a player into an AvatarRenderState and
// submits it: the model, each layer, and the cape where ALLOW_CAPE_RENDER allows it.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRenderEvents;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

public class AvatarRenderer<T extends Player> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private static final int FULL_BRIGHT = 15728880;

    public AvatarRenderer() {
        super(new PlayerModel());
    }

    @Override
    public AvatarRenderState createRenderState(T player, float partialTick) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = player.getId();
        state.ageInTicks = player.tickCount + partialTick;
        state.bodyRot = player.yBodyRot;
        state.walkAnimationPos = player.walkAnimationPos;
        state.walkAnimationSpeed = player.walkAnimationSpeed;
        state.isCrouching = player.crouching;
        state.isFallFlying = player.fallFlying;
        state.isVisuallySwimming = player.swimming;
        state.isInvisible = player.invisible;
        state.headEquipment = player.head;
        state.chestEquipment = player.chest;
        state.legsEquipment = player.legs;
        state.boundingBoxWidth = 0.6f;
        state.boundingBoxHeight = player.crouching ? 1.5f : 1.8f;
        // Light is always full bright in this stub; Minecraft takes the light level at the
        // entity's position.
        state.lightCoords = FULL_BRIGHT;
        return state;
    }

    @Override
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.mulPose(new Quaternionf().rotationY((180f - state.bodyRot) * (float) Math.PI / 180f));
        pose.scale(-state.scale, -state.scale, state.scale);
        pose.translate(0f, -1.501f, 0f);
        model.setupAnim(state);
        if (!state.isInvisible) {
            collector.submitModel("player");
        }
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(pose, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        // The cape is submitted whenever the player is visible and every rule allows it;
        // Minecraft's cape layer also needs the player to have a cape texture.
        if (!state.isInvisible && LivingEntityFeatureRenderEvents.ALLOW_CAPE_RENDER.listeners().stream()
                .allMatch(rule -> rule.allowCapeRender(state))) {
            collector.submitModel("cape");
        }
        pose.popPose();
    }
}
