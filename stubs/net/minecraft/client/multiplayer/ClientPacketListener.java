// Host stand-in (Minecraft): the client's connection to the server it plays on.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    /** This client's player on the server's side. */
    public final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void send(CustomPacketPayload payload) {
        serverPlayer.connection.handle(payload);
    }
}
