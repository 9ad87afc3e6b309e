// Host stand-in (Fabric API): server-side payload receivers and sending to a player's client.
// Payloads from a client run their receiver as queued work on the server.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                  PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean hasReceiver(Identifier type) {
        return RECEIVERS.containsKey(type);
    }

    /** Whether the player's client takes this payload type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.takes(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.deliver(PayloadTypeRegistry.clientboundPlay().transfer(payload));
    }

    /** A payload from the player's client: decoded from its bytes, then handled on the server. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload read = PayloadTypeRegistry.serverboundPlay().transfer(payload);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(read.type().id());
        if (handler != null) {
            MinecraftServer server = player.server;
            server.execute(() -> handler.receive(read, new Context(server, player)));
        }
    }
}
