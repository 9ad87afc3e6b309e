// Host stand-in (Minecraft): translations from each mod's assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Map<String, String> STRINGS = new ConcurrentHashMap<>();

    private Language() {
    }

    /**
     * Only en_us is read, straight from the classpath; Minecraft loads the selected language
     * through resource packs.
     */
    public static void load(String namespace) throws IOException {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return;
            }
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> STRINGS.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    /** The translation, or the key itself when there is none. */
    public static String get(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}
