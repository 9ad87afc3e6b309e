// Host stand-in (Minecraft): the server's end of one player's connection. It records every
// payload that reached the player's client.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Predicate<Identifier> takes;
    private final Consumer<CustomPacketPayload> client;
    private final List<CustomPacketPayload> received = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, Predicate<Identifier> takes, Consumer<CustomPacketPayload> client) {
        this.player = player;
        this.takes = takes;
        this.client = client;
    }

    public boolean takes(Identifier type) {
        return takes.test(type);
    }

    /** Hands a payload, as read back from its bytes, to the player's client. */
    public void deliver(CustomPacketPayload payload) {
        received.add(payload);
        client.accept(payload);
    }

    /** What the player's client received, in order. */
    public List<CustomPacketPayload> received() {
        return received;
    }

    /** A payload the player's client sends to the server. */
    public void handle(CustomPacketPayload payload) {
        ServerPlayNetworking.receive(player, payload);
    }
}
