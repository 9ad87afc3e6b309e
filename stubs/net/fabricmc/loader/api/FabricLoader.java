// Host stand-in (Fabric Loader): reads every fabric.mod.json on the classpath and calls its
// "main" entrypoints, then its "client" ones; the config directory is <gameDir>/config.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.locale.Language;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /**
     * This is null until load runs; in Fabric Loader an instance exists once the game is running.
     */
    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Reads the mods' metadata; each mod's language file is loaded with it. */
    public static FabricLoader load(Path gameDir) throws IOException {
        instance = new FabricLoader(gameDir);
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                instance.mods.add(mod);
                Language.load(mod.get("id").getAsString());
                System.out.println("[host] loaded mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
            }
        }
        return instance;
    }

    /** Calls every "main" entrypoint, then every "client" one. */
    public void runEntrypoints() throws ReflectiveOperationException {
        for (String kind : new String[] {"main", "client"}) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) {
                    continue;
                }
                // Each entry must be a plain class name; Fabric Loader also accepts objects with
                // an adapter and a value, and Class::member references, which this stub does not
                // parse.
                for (var name : entrypoints.getAsJsonArray(kind)) {
                    Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                    System.out.println("[host] " + kind + " entrypoint " + name.getAsString());
                    if (entrypoint instanceof ModInitializer common) {
                        common.onInitialize();
                    } else {
                        ((ClientModInitializer) entrypoint).onInitializeClient();
                    }
                }
            }
        }
    }
}
