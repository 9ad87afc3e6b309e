// Host stand-in (Fabric API): the players connected to a server.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> all(MinecraftServer server) {
        return server.getPlayers();
    }
}
