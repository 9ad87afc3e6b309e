// Host stand-in (Minecraft): the launcher. It loads the mods through the Fabric Loader, joins a
// singleplayer world, runs some ticks each with a frame, leaves, stops the server and exits.
// Arguments: [game directory, default run] [ticks, default 20].
package net.minecraft.client.main;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = start(Path.of(args.length > 0 ? args[0] : "run"));
        minecraft.joinSingleplayer("Player");
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 20;
        for (int i = 0; i < ticks; i++) {
            minecraft.tick();
        }
        minecraft.gameRenderer.levelFrame.forEach((id, frame) -> System.out.println("[host] ran " + ticks
                + " ticks; last frame, player " + id + ": models " + frame.models() + ", vertices "
                + frame.buffers().values().stream().mapToInt(b -> b.vertices().size()).sum()));
        minecraft.disconnect();
        System.out.println("[host] exit");
    }

    /** The client made, the mods loaded and initialised, the renderers made. */
    public static Minecraft start(Path gameDir) throws Exception {
        System.out.println("[host] game directory " + gameDir.toAbsolutePath());
        Minecraft minecraft = new Minecraft(gameDir);
        FabricLoader.load(gameDir).runEntrypoints();
        minecraft.createRenderers();
        return minecraft;
    }
}
