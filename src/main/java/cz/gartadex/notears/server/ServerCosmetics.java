/*
 * Keeps each connected client informed of every player's cosmetics and flight state. Both set
 * payloads feed CosmeticRegistry.update, and only a true result triggers a broadcast to all
 * players. A joining player is sent the registry's current entries and every player last seen
 * flying. A leaving player is announced as EMPTY and not flying. Each server tick passes
 * flushPending a callback that broadcasts the entries it yields, then compares each player's
 * flying ability with FLYING so only transitions go out. init must run once before any of this is
 * wired, and all state is cleared when the server stops.
 */
package cz.gartadex.notears.server;

import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.network.SetCosmeticsFullPayload;
import cz.gartadex.notears.network.SetCosmeticsPayload;
import cz.gartadex.notears.network.SyncCosmeticsFullPayload;
import cz.gartadex.notears.network.SyncCosmeticsPayload;
import cz.gartadex.notears.network.SyncFlightPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Fabric event wiring for the cosmetic feature.
 */
public final class ServerCosmetics {
    /**
     * Last flying flag seen on the tick, keyed by player UUID; a missing entry counts as not
     * flying in isFlying.
     */
    private static final Map<UUID, Boolean> FLYING = new ConcurrentHashMap<>();

    private ServerCosmetics() {
    }

    public static void init() {
        // Both the legacy payload and the full payload update the sender's cosmetics.
        ServerPlayNetworking.registerGlobalReceiver(SetCosmeticsPayload.TYPE,
                (payload, context) -> onSetCosmetics(context.server(), context.player(), payload.data()));
        ServerPlayNetworking.registerGlobalReceiver(SetCosmeticsFullPayload.TYPE,
                (payload, context) -> onSetCosmetics(context.server(), context.player(), payload.data()));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer joining = handler.player;
            // Send the joining player everyone's current cosmetics and flight state.
            for (var entry : CosmeticRegistry.all().entrySet()) {
                sendCosmetics(joining, entry.getKey(), entry.getValue());
            }

            // Only true entries are replayed, so the joiner learns who is flying now, not who has
            // stopped.
            if (ServerPlayNetworking.canSend(joining, SyncFlightPayload.TYPE)) {
                for (var entry : FLYING.entrySet()) {
                    if (entry.getValue()) {
                        ServerPlayNetworking.send(joining, new SyncFlightPayload(entry.getKey(), true));
                    }
                }
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID leaving = handler.player.getUUID();
            // A clear is broadcast only if the registry held an entry, and the leaving player
            // itself is excluded.
            if (CosmeticRegistry.remove(leaving)) {
                broadcastCosmetics(server, leaving, CosmeticData.EMPTY, handler.player);
            }
            // Boolean.TRUE.equals treats both a missing entry and a false value as not flying, so
            // a stop is announced only for a player last seen flying.
            if (Boolean.TRUE.equals(FLYING.remove(leaving))) {
                broadcast(server, new SyncFlightPayload(leaving, false), handler.player);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // exclude is null here, so every online player, including the owner of the entry,
            // receives it.
            CosmeticRegistry.flushPending((player, data) -> broadcastCosmetics(server, player, data, null));

            for (ServerPlayer player : PlayerLookup.all(server)) {
                boolean flying = player.getAbilities().flying;
                var prev = FLYING.put(player.getUUID(), flying);
                // A first sighting broadcasts only when already flying, and later ticks broadcast
                // on any change. For example, null then false sends nothing, and false then true
                // sends true to everyone but that player.
                if (prev == null ? flying : prev != flying) {
                    broadcast(server, new SyncFlightPayload(player.getUUID(), flying), player);
                }
            }
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // The static maps outlive the server instance, so without this a later start in the
            // same process would replay players from the previous run.
            CosmeticRegistry.clear();
            FLYING.clear();
        });
    }

    private static void onSetCosmetics(MinecraftServer server,
                                       ServerPlayer player, CosmeticData data) {
        UUID uuid = player.getUUID();
        // A false result from update sends nothing. The sender is not excluded and receives the
        // sync as well.
        if (CosmeticRegistry.update(uuid, data)) {
            broadcastCosmetics(server, uuid, data, null);
        }
    }

    public static boolean isFlying(UUID player) {
        // Missing and false entries both give false.
        return Boolean.TRUE.equals(FLYING.get(player));
    }

    /** The player's currently worn cosmetics, or {@link CosmeticData#EMPTY} when none. */
    public static CosmeticData worn(UUID player) {
        return CosmeticRegistry.get(player);
    }

    private static void broadcastCosmetics(MinecraftServer server,
                                           UUID player, CosmeticData data, @Nullable ServerPlayer exclude) {
        for (ServerPlayer target : PlayerLookup.all(server)) {
            // Players are compared by reference, so a null exclude skips no one.
            if (target != exclude) {
                sendCosmetics(target, player, data);
            }
        }
    }

    private static void sendCosmetics(ServerPlayer target, UUID player, CosmeticData data) {
        // Prefers the full payload and falls back to the legacy one; a client that can receive
        // neither is sent nothing.
        if (ServerPlayNetworking.canSend(target, SyncCosmeticsFullPayload.TYPE)) {
            ServerPlayNetworking.send(target, new SyncCosmeticsFullPayload(player, data));
        } else if (ServerPlayNetworking.canSend(target, SyncCosmeticsPayload.TYPE)) {
            ServerPlayNetworking.send(target, new SyncCosmeticsPayload(player, data));
        }
    }

    private static void broadcast(MinecraftServer server,
                                  CustomPacketPayload payload, @Nullable ServerPlayer exclude) {
        for (ServerPlayer target : PlayerLookup.all(server)) {
            // Each target is checked against the payload's own type, so clients without that
            // channel are skipped.
            if (target != exclude && ServerPlayNetworking.canSend(target, payload.type())) {
                ServerPlayNetworking.send(target, payload);
            }
        }
    }
}
