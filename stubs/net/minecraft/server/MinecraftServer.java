// Host stand-in (Minecraft): the integrated server. It keeps its players, runs queued work and
// the tick events, and lets other players connect beside the local one.
package net.minecraft.server;

import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> work = new ConcurrentLinkedQueue<>();

    public Collection<ServerPlayer> getPlayers() {
        return players;
    }

    public void execute(Runnable task) {
        work.add(task);
    }

    /** One server tick: queued work, the players, then END_SERVER_TICK. */
    public void tick() {
        for (Runnable task; (task = work.poll()) != null; ) {
            task.run();
        }
        players.forEach(ServerPlayer::tick);
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    /**
     * A player joins. Other players than the local one appear in the local client's world.
     *
     * @param takes  which payload types their client has a receiver for
     * @param client what their client does with what it receives
     */
    public ServerPlayer connect(UUID uuid, String name, Predicate<Identifier> takes, Consumer<CustomPacketPayload> client) {
        ServerPlayer player = new ServerPlayer(this, uuid, name, takes, client);
        players.add(player);
        System.out.println("[host] server: " + name + " joined");
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.level != null && !uuid.equals(minecraft.player.getUUID())) {
            minecraft.level.addEntity(new RemotePlayer(uuid, name));
        }
        ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(player.connection, player.connection, this));
        return player;
    }

    /** A player leaves: DISCONNECT while they are still listed, then they are gone. */
    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(player.connection, this));
        players.remove(player);
        System.out.println("[host] server: " + player.name + " left");
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.level != null) {
            minecraft.level.entitiesForRendering().removeIf(e -> e.getUUID().equals(player.getUUID())
                    && e != minecraft.player);
        }
    }

    /** Disconnects everyone and fires SERVER_STOPPED. */
    public void stop() {
        players.forEach(this::disconnect);
        ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(l -> l.onServerStopped(this));
        System.out.println("[host] server stopped");
    }
}
