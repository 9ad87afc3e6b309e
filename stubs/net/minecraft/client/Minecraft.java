// Host stand-in (Minecraft): the client. It holds the local player, the client level and the
// connection while in a world, the open screen, input, and runs ticks each with a frame.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private @Nullable ClientPacketListener connection;
    private @Nullable MinecraftServer server;
    private InputType lastInputType = InputType.NONE;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return server;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public InputType getLastInputType() {
        return lastInputType;
    }

    void setLastInputType(InputType type) {
        lastInputType = type;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Made once the mods are initialised, as the game does on its first resource load. */
    public void createRenderers() {
        entityRenderDispatcher.createRenderers();
        gameRenderer.createPictureInPictureRenderers();
    }

    /** Starts the integrated server and joins it as the local player. */
    public void joinSingleplayer(String name) {
        server = new MinecraftServer();
        level = new ClientLevel();
        player = new LocalPlayer(UUID.nameUUIDFromBytes(name.getBytes()), name);
        level.addEntity(player);
        connection = new ClientPacketListener(server.connect(player.getUUID(), name,
                ClientPlayNetworking::hasReceiver, ClientPlayNetworking::receive));
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(connection, connection, this));
        System.out.println("[host] joined a singleplayer world as " + name);
    }

    /** One client tick, then the server's tick, then a frame. */
    public void tick() {
        if (level != null) {
            level.entitiesForRendering().forEach(Entity::tick);
            // As the abilities packet would: the local player's flying reaches the server.
            connection.serverPlayer.getAbilities().flying = player.getAbilities().flying;
        }
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
        if (server != null) {
            server.tick();
        }
        gameRenderer.render(0f);
    }

    /** Closes any screen, leaves the world and stops the integrated server. */
    public void disconnect() {
        if (gui.screen() != null) {
            gui.setScreen(null);
        }
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(connection, this));
        server.disconnect(connection.serverPlayer);
        server.stop();
        connection = null;
        level = null;
        player = null;
        server = null;
        System.out.println("[host] left the world");
    }
}
