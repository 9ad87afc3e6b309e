/*
 * Splits the cosmetic payloads by direction: two setter payloads go from client to server, while
 * three sync payloads, covering cosmetics and flight, go from server to client.
 */
package cz.gartadex.notears;

import cz.gartadex.notears.network.SetCosmeticsFullPayload;
import cz.gartadex.notears.network.SetCosmeticsPayload;
import cz.gartadex.notears.network.SyncCosmeticsFullPayload;
import cz.gartadex.notears.network.SyncCosmeticsPayload;
import cz.gartadex.notears.network.SyncFlightPayload;
import cz.gartadex.notears.server.ServerCosmetics;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.resources.Identifier;

/**
 * Common entrypoint: registers the networking payloads and initializes the server-side cosmetics.
 * Client-only initialization lives in {@link cz.gartadex.notears.client.NotEarsClient}.
 */
public final class NotEars implements ModInitializer {

    /**
     * Prefixes a path with the mod namespace, so id("set_cosmetics") yields notears:set_cosmetics.
     */
    public static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(NotEarsCore.MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // A payload type must be registered with its codec for the direction it travels before it
        // can be sent or received.
        PayloadTypeRegistry.serverboundPlay().register(SetCosmeticsPayload.TYPE, SetCosmeticsPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SetCosmeticsFullPayload.TYPE, SetCosmeticsFullPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncCosmeticsPayload.TYPE, SyncCosmeticsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncCosmeticsFullPayload.TYPE, SyncCosmeticsFullPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncFlightPayload.TYPE, SyncFlightPayload.CODEC);
        // Called only after all five payload types are registered.
        ServerCosmetics.init();
    }
}
