/*
 * Wires up the client at startup. It loads the saved selection into ClientCosmetics without
 * sending it, installs the sender that chooses between the two payload types, and registers the
 * wardrobe key, the GUI renderers, the avatar render layer, the frame clock and the cape rule.
 * Server sync payloads feed the remote maps. Each join re-sends the local selection, and each
 * disconnect clears remote and animation state so nothing carries over to the next server.
 */
package cz.gartadex.notears.client;

import cz.gartadex.notears.NotEars;
import cz.gartadex.notears.client.render.Anim;
import cz.gartadex.notears.client.render.CosmeticsLayer;
import cz.gartadex.notears.client.render.PlayerPreview;
import cz.gartadex.notears.client.render.Thumbnails;
import cz.gartadex.notears.cosmetic.WingType;
import cz.gartadex.notears.network.SetCosmeticsFullPayload;
import cz.gartadex.notears.network.SetCosmeticsPayload;
import cz.gartadex.notears.network.SyncCosmeticsFullPayload;
import cz.gartadex.notears.network.SyncCosmeticsPayload;
import cz.gartadex.notears.network.SyncFlightPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;

/**
 * Client-only initialization: syncs and persists the local selection, registers the wardrobe key
 * and applies the cosmetic models to every player via the avatar render pipeline.
 */
public final class NotEarsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Must run before load, because load resolves its file from the directory set here.
        ClientConfig.init(FabricLoader.getInstance().getConfigDir());
        // commit is false so the just-loaded data is not written straight back and nothing is sent
        // yet; the JOIN handler sends it once connected.
        ClientCosmetics.setLocal(ClientConfig.load(), false);
        // Prefer the full payload when the server accepts it, otherwise fall back to the basic one.
        ClientCosmetics.setSender(data -> {
            final Minecraft minecraft = Minecraft.getInstance();
            // Outside a world there is no connection, so the selection is dropped here; the JOIN
            // handler sends it again later.
            if (minecraft == null || minecraft.getConnection() == null) return;
            // canSend is true only when the server has registered that channel. If it registered
            // neither payload type, nothing is sent.
            if (ClientPlayNetworking.canSend(SetCosmeticsFullPayload.TYPE)) {
                ClientPlayNetworking.send(new SetCosmeticsFullPayload(data));
            } else if (ClientPlayNetworking.canSend(SetCosmeticsPayload.TYPE)) {
                ClientPlayNetworking.send(new SetCosmeticsPayload(data));
            }
        });

        final KeyMapping wardrobeKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.notears.open", 14,
                KeyMapping.Category.register(NotEars.id("main"))));
        // WardrobeKey keeps the mapping so that tick, run at the end of every client tick, can
        // drain its presses and open the screen.
        WardrobeKey.set(wardrobeKey);
        ClientTickEvents.END_CLIENT_TICK.register(WardrobeKey::tick);

        // Picture-in-picture renderers for the GUI thumbnails and the player preview.
        PictureInPictureRendererRegistry.register(context -> new Thumbnails.Renderer());
        PictureInPictureRendererRegistry.register(context -> new PlayerPreview.Renderer());

        // Show cosmetics on every player avatar via a render layer.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            // Only avatar renderers get the layer; other living entities are left unchanged.
            if (renderer instanceof AvatarRenderer<?> avatarRenderer) {
                helper.register(new CosmeticsLayer(avatarRenderer));
            }
        });

        // Advance the animation clock once per extracted level frame.
        LevelExtractionEvents.END_EXTRACTION.register(context -> CosmeticsLayer.nextFrame());

        // Hide the cape while wings are shown.
        LivingEntityFeatureRenderEvents.ALLOW_CAPE_RENDER.register(
                state -> PlayerCosmetics.of(state).wings() == WingType.NONE);

        // The basic and full sync payloads update the same remote map, and empty data removes the
        // player's entry.
        ClientPlayNetworking.registerGlobalReceiver(SyncCosmeticsPayload.TYPE, (payload, context) ->
                ClientCosmetics.putRemote(payload.player(), payload.data()));
        ClientPlayNetworking.registerGlobalReceiver(SyncCosmeticsFullPayload.TYPE, (payload, context) ->
                ClientCosmetics.putRemote(payload.player(), payload.data()));
        // Tracks which remote players the server reports as flying.
        ClientPlayNetworking.registerGlobalReceiver(SyncFlightPayload.TYPE, (payload, context) ->
                ClientCosmetics.setRemoteFlying(payload.player(), payload.flying()));

        // Sent on every join, so each server receives the current selection, including the one
        // loaded at startup.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, minecraft) -> ClientCosmetics.sendToServer());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> {
            // Remote selections and flight flags belong to the server just left and are discarded.
            ClientCosmetics.clearRemote();
            Anim.clear();
        });
    }
}
