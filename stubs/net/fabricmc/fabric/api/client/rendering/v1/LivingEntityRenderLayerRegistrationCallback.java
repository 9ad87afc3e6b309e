// Host stand-in (Fabric API): fired as each living entity renderer is made, to add layers to it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = new Event<>();

    /**
     * Fabric passes an EntityType here, not a Class.
     */
    void registerRenderLayers(Class<? extends Entity> entityType, LivingEntityRenderer<?, ?, ?> renderer,
                              RegistrationHelper helper, EntityRenderDispatcher context);

    @FunctionalInterface
    interface RegistrationHelper {
        void register(RenderLayer<?, ?> layer);
    }
}
