/*
 * Boots a client in a temporary game directory with Main.start, then checks that the mod's two
 * entrypoints left every registration in place. It checks the payload types for each direction and
 * their receivers, the open key mapping, the picture-in-picture renderers, the cosmetics layer on
 * the avatar renderer and listeners on each lifecycle event the mod hooks. Nothing is driven after
 * start: the test only reads global registries and the returned client's renderers.
 */
package cz.gartadex.notears;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.gartadex.notears.client.render.CosmeticsLayer;
import cz.gartadex.notears.client.render.PlayerPreview;
import cz.gartadex.notears.client.render.Thumbnails;
import cz.gartadex.notears.network.SetCosmeticsFullPayload;
import cz.gartadex.notears.network.SetCosmeticsPayload;
import cz.gartadex.notears.network.SyncCosmeticsFullPayload;
import cz.gartadex.notears.network.SyncCosmeticsPayload;
import cz.gartadex.notears.network.SyncFlightPayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the host's loader reads fabric.mod.json and runs both entrypoints. */
class LoadTest {

    @Test
    void loadingTheModLeavesItsRegistrationsInPlace(@TempDir Path gameDir) throws Exception {
        // Every check below reads state that is in place once Main.start returns; the client it
        // returns is kept for its renderers.
        Minecraft minecraft = Main.start(gameDir);

        // Exact set equality: a payload registered in the wrong direction, or an extra one, fails
        // here as well as a missing one.
        assertEquals(Set.of(SetCosmeticsPayload.TYPE.id(), SetCosmeticsFullPayload.TYPE.id()),
                PayloadTypeRegistry.serverboundPlay().codecs().keySet());
        assertEquals(Set.of(SyncCosmeticsPayload.TYPE.id(), SyncCosmeticsFullPayload.TYPE.id(), SyncFlightPayload.TYPE.id()),
                PayloadTypeRegistry.clientboundPlay().codecs().keySet());
        // The codec stored under the id must equal the payload's own CODEC field.
        assertEquals(SetCosmeticsPayload.CODEC, PayloadTypeRegistry.serverboundPlay().codecs().get(SetCosmeticsPayload.TYPE.id()));
        assertTrue(ServerPlayNetworking.hasReceiver(SetCosmeticsPayload.TYPE.id()));
        assertTrue(ServerPlayNetworking.hasReceiver(SetCosmeticsFullPayload.TYPE.id()));
        // Each clientbound type needs a receiver; the id is the failure message, so it names the
        // type that lacks one.
        for (var type : List.of(SyncCosmeticsPayload.TYPE, SyncCosmeticsFullPayload.TYPE, SyncFlightPayload.TYPE)) {
            assertTrue(ClientPlayNetworking.hasReceiver(type.id()), type.id().toString());
        }

        // The mod's mapping must come first in KeyMapping.ALL.
        KeyMapping key = KeyMapping.ALL.getFirst();
        assertEquals("key.notears.open", key.getName());
        // Key code 14 is the code the render and wardrobe tests press as K to open the wardrobe,
        // so the mapping is bound to it.
        assertTrue(key.matches(new KeyEvent(14, 0, 0)));

        // Exactly two picture states: the style card thumbnails and the player preview.
        assertEquals(Set.of(Thumbnails.State.class, PlayerPreview.State.class),
                minecraft.gameRenderer.pictureRenderers().keySet());
        // The cosmetics layer must be the first layer of the avatar renderer, not merely present.
        assertTrue(minecraft.getEntityRenderDispatcher().avatarRenderer().layers().getFirst() instanceof CosmeticsLayer);

        for (Event<?> event : List.of(ClientTickEvents.END_CLIENT_TICK, LivingEntityFeatureRenderEvents.ALLOW_CAPE_RENDER,
                LevelExtractionEvents.END_EXTRACTION, ClientPlayConnectionEvents.JOIN, ClientPlayConnectionEvents.DISCONNECT,
                ServerPlayConnectionEvents.JOIN, ServerPlayConnectionEvents.DISCONNECT, ServerTickEvents.END_SERVER_TICK,
                ServerLifecycleEvents.SERVER_STOPPED)) {
            // Only non-emptiness is checked, so the test does not count listeners.
            assertFalse(event.listeners().isEmpty());
        }
    }
}
