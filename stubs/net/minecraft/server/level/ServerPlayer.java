// Host stand-in (Minecraft): a player on the server, with the connection to their client.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;

    /**
     * @param takes  which payload types the player's client has a receiver for
     * @param client what the player's client does with a payload it receives
     */
    public ServerPlayer(MinecraftServer server, UUID uuid, String name,
                        Predicate<Identifier> takes, Consumer<CustomPacketPayload> client) {
        super(uuid, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this, takes, client);
    }
}
