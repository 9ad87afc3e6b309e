/*
 * Drives a real client and its integrated server to check that looks and flight reach other
 * players. joinAWorld writes a config with a shark tail before starting the client, so the look
 * sent on joining can be checked later. Fake players are connected with a filter of the payload
 * ids they accept, and received lists what the server sent each one. The tests share a single
 * client, server and registry state and run in the given order. The fourth disconnects the client
 * and stops the server, so it must stay last. Each minecraft.tick advances both the client and the
 * server.
 */
package cz.gartadex.notears.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.gartadex.notears.client.ClientConfig;
import cz.gartadex.notears.client.ClientCosmetics;
import cz.gartadex.notears.client.render.Anim;
import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.WingType;
import cz.gartadex.notears.network.SetCosmeticsFullPayload;
import cz.gartadex.notears.network.SyncCosmeticsFullPayload;
import cz.gartadex.notears.network.SyncCosmeticsPayload;
import cz.gartadex.notears.network.SyncFlightPayload;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** J8 (sending), J9, J10 and J11: looks and flight between players through the integrated server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyncTest {
    /**
     * This filter accepts every clientbound payload id registered, so the server sends these
     * players the full form.
     */
    private static final Predicate<Identifier> FULL = id -> PayloadTypeRegistry.clientboundPlay().codecs().containsKey(id);
    /**
     * This filter accepts only the basic look and flight payloads, so the server must send these
     * players the downgraded form.
     */
    private static final Predicate<Identifier> BASIC = Set.of(SyncCosmeticsPayload.TYPE.id(), SyncFlightPayload.TYPE.id())::contains;
    private static final CustomColor WAVE = new CustomColor(CustomColor.Effect.WAVE, 3, 2, 0x123456, 0xFEDCBA, 0, 0);
    /**
     * SAVED matches the tail written into the config in joinAWorld.
     */
    private static final CosmeticData SAVED = CosmeticData.EMPTY.withTail(TailType.SHARK);
    private static final CosmeticData WINGED = CosmeticData.EMPTY.withWings(WingType.ANGEL);

    @TempDir
    static Path dir;
    static Minecraft minecraft;
    static MinecraftServer server;
    static UUID local;
    /**
     * Captured before any test runs; the last test checks it against SAVED.
     */
    static CosmeticData wornAtJoin;

    @BeforeAll
    static void joinAWorld() throws Exception {
        // The config is written before Main.start, so the client loads the shark tail when it
        // starts.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/notears.json"), "{\"tail\": \"SHARK\"}");
        minecraft = Main.start(dir);
        minecraft.joinSingleplayer("Player");
        server = minecraft.getSingleplayerServer();
        local = minecraft.player.getUUID();
        // One tick lets the look sent on joining reach the server before it is read back.
        minecraft.tick();
        wornAtJoin = ServerCosmetics.worn(local);
    }

    private static ServerPlayer connect(String name, Predicate<Identifier> takes) {
        // Each fake player gets a fresh random id, so players from earlier tests never clash.
        return server.connect(UUID.randomUUID(), name, takes, payload -> { });
    }

    private static List<CustomPacketPayload> received(ServerPlayer player) {
        return player.connection.received();
    }

    private static Entity seen(ServerPlayer player) {
        // Finds the player's entity among those the client renders; orElseThrow fails the test if
        // that player is not rendered.
        return minecraft.level.entitiesForRendering().stream()
                .filter(e -> e.getUUID().equals(player.getUUID())).findFirst().orElseThrow();
    }

    @Test
    @Order(1)
    void aCommittedLookReachesEachClientInTheFormItTakes() {
        ServerPlayer full = connect("Full", FULL);
        ServerPlayer basic = connect("Basic", BASIC);
        // A player whose filter refuses every payload id.
        ServerPlayer none = connect("None", id -> false);
        // Custom WAVE ears, NEON tail and NATURAL wings, so each slot takes a different path when
        // downgraded.
        CosmeticData look = new CosmeticData(EarType.WOLF, TailType.FOX, WingType.NONE, ColorPreset.CUSTOM,
                ColorPreset.NEON, ColorPreset.NATURAL, true, Fit.DEFAULT.withEarsTilt(9), WAVE,
                CustomColor.DEFAULT, CustomColor.DEFAULT);
        // Clears the payloads sent on connecting, so only this change is counted.
        received(full).clear();
        received(basic).clear();

        ClientCosmetics.setLocal(look, true);
        minecraft.tick();

        // After one tick the look is stored in the client config and reaches the server.
        assertEquals(look, ClientConfig.load());
        assertEquals(look, ServerCosmetics.worn(local), "sent as the full payload");
        assertEquals(List.of(new SyncCosmeticsFullPayload(local, look)), received(full));
        // In the basic form the wave ears become RAINBOW, NEON becomes PINK and NATURAL stays
        // NATURAL.
        assertEquals(List.of(new SyncCosmeticsPayload(local, new CosmeticData(EarType.WOLF, TailType.FOX, WingType.NONE,
                ColorPreset.RAINBOW, ColorPreset.PINK, ColorPreset.NATURAL, true, look.fit()))), received(basic));
        // This player was never cleared, so it receives nothing at all, not even on joining.
        assertEquals(List.of(), received(none));
    }

    @Test
    @Order(2)
    void theServerPassesLooksOnAndTellsJoinersAndForgetsLeavers() {
        ServerPlayer a = connect("A", FULL);
        ServerPlayer b = connect("B", FULL);
        CosmeticData look = CosmeticData.EMPTY.withEars(EarType.BAT).withEarsColor(ColorPreset.CUSTOM).withEarsCustom(WAVE);
        // Acts as if A's client sent its look to the server.
        a.connection.handle(new SetCosmeticsFullPayload(look));
        // Flight is set directly on the abilities, and the server only notices it on a later tick.
        a.getAbilities().flying = true;
        minecraft.tick();
        assertTrue(received(b).contains(new SyncCosmeticsFullPayload(a.getUUID(), look)));
        // The local client also learns A's look, under A's id.
        assertEquals(look, ClientCosmetics.get(a.getUUID(), false));

        // A player joining later is sent the looks and flight already in play, in the form it
        // accepts.
        ServerPlayer c = connect("C", BASIC);
        assertTrue(received(c).contains(new SyncCosmeticsPayload(a.getUUID(),
                CosmeticData.EMPTY.withEars(EarType.BAT).withEarsColor(ColorPreset.RAINBOW))));
        assertTrue(received(c).contains(new SyncFlightPayload(a.getUUID(), true)));

        received(b).clear();
        server.disconnect(a);
        // On A leaving, B first gets an EMPTY look and then flight false.
        assertEquals(List.of(new SyncCosmeticsFullPayload(a.getUUID(), CosmeticData.EMPTY),
                new SyncFlightPayload(a.getUUID(), false)), received(b));
        assertEquals(CosmeticData.EMPTY, ClientCosmetics.get(a.getUUID(), false));
        assertFalse(ClientCosmetics.isRemoteFlying(a.getUUID()));
    }

    @Test
    @Order(3)
    void flightIsToldToTheOthersAtTheNextTickAndSpreadsTheWings() {
        ServerPlayer flyer = connect("Flyer", FULL);
        ServerPlayer other = connect("Other", FULL);
        flyer.connection.handle(new SetCosmeticsFullPayload(WINGED));
        minecraft.tick();
        // The wing width while not flying, taken from the first buffer of the flyer's frame.
        float folded = reach(minecraft.gameRenderer.levelFrame.get(seen(flyer).getId()).buffers().values().iterator().next());

        flyer.getAbilities().flying = true;
        // Flight is not sent the moment it changes.
        assertFalse(received(other).contains(new SyncFlightPayload(flyer.getUUID(), true)));
        // Forty ticks leave the server enough time to send the change.
        for (int i = 0; i < 40; i++) {
            minecraft.tick();
        }
        assertTrue(received(other).contains(new SyncFlightPayload(flyer.getUUID(), true)));
        // The flyer is not sent its own flight.
        assertFalse(received(flyer).stream().anyMatch(p -> p instanceof SyncFlightPayload f && f.player().equals(flyer.getUUID())),
                "not told of their own flight");
        assertTrue(ClientCosmetics.isRemoteFlying(flyer.getUUID()));
        float spread = reach(minecraft.gameRenderer.levelFrame.get(seen(flyer).getId()).buffers().values().iterator().next());
        // Wings count as spread once they reach more than 20% further sideways than when folded.
        assertTrue(spread > folded * 1.2f, folded + " -> " + spread);

        flyer.getAbilities().flying = false;
        minecraft.tick();
        // Landing reaches the other player after a single tick.
        assertEquals(new SyncFlightPayload(flyer.getUUID(), false), received(other).getLast());
        assertFalse(ClientCosmetics.isRemoteFlying(flyer.getUUID()));
    }

    /** How far the geometry reaches sideways from the player's centre. */
    private static float reach(BufferBuilder buffer) {
        // Starts at zero, so an empty buffer reaches 0.
        float reach = 0;
        for (BufferBuilder.Vertex v : buffer.vertices()) {
            reach = Math.max(reach, Math.abs(v.x));
        }
        return reach;
    }

    @Test
    @Order(4)
    void leavingClearsTheRemoteStateAndAStoppingServerForgetsEverything() {
        // The look sent on joining was the one loaded from the config.
        assertEquals(SAVED, wornAtJoin, "the client sent its own look on joining");
        ServerPlayer flyer = connect("Flyer2", FULL);
        flyer.connection.handle(new SetCosmeticsFullPayload(WINGED));
        flyer.getAbilities().flying = true;
        minecraft.tick();
        int key = seen(flyer).getId();
        // The first call this frame stores the key, so the second call shows whether the key is
        // still stored.
        Anim.firstRenderThisFrame(key, -1);
        assertFalse(Anim.firstRenderThisFrame(key, -1), "the animation memory holds the flyer");

        // Disconnecting also stops the integrated server.
        minecraft.disconnect();

        assertEquals(CosmeticData.EMPTY, ClientCosmetics.get(flyer.getUUID(), false));
        assertFalse(ClientCosmetics.isRemoteFlying(flyer.getUUID()));
        Anim.firstRenderThisFrame(key, -1);
        // After disconnecting, the first call stores the key again, so the second call returns
        // true, showing that the memory was emptied.
        assertTrue(Anim.firstRenderThisFrame(key, -1), "the animation memory was cleared");
        // The registry is emptied for every player, not only for the ones that left.
        assertTrue(CosmeticRegistry.all().isEmpty());
        assertFalse(ServerCosmetics.isFlying(flyer.getUUID()));
    }
}
