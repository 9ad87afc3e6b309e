// Host stand-in (Minecraft): another player as this client sees them; their abilities are not
// sent to other clients, so their flying stays unknown here.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends Player {
    public RemotePlayer(UUID uuid, String name) {
        super(uuid, name);
    }
}
