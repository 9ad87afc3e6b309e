// Host stand-in (Minecraft): the entity renderers, made at client start (the avatar renderer,
// whose layers the Fabric callback registers), and submitting a state at a position.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private AvatarRenderer<Player> avatarRenderer;

    /**
     * Only the player renderer is built here, whereas Minecraft builds a renderer for each entity
     * type.
     */
    public void createRenderers() {
        avatarRenderer = new AvatarRenderer<>();
        LivingEntityRenderLayerRegistrationCallback.EVENT.listeners().forEach(callback ->
                callback.registerRenderLayers(Player.class, avatarRenderer, avatarRenderer::addLayer, this));
    }

    public AvatarRenderer<Player> avatarRenderer() {
        return avatarRenderer;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof Player) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) avatarRenderer;
        }
        // Any entity other than a player throws here, unlike Minecraft, where every entity type
        // has a renderer.
        throw new IllegalArgumentException("No renderer for " + entity);
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
                       PoseStack pose, SubmitNodeCollector collector) {
        pose.pushPose();
        pose.translate((float) x, (float) y, (float) z);
        avatarRenderer.submit((AvatarRenderState) state, pose, collector, camera);
        pose.popPose();
    }
}
