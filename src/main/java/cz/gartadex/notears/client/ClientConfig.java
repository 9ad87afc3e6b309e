/*
 * Persists the player's cosmetic selection as a pretty-printed JSON object in a file named after
 * the mod id inside the directory given to init, falling back to a relative "config" directory
 * until init runs. load returns CosmeticData.EMPTY when the file is missing, empty or unreadable
 * as JSON; otherwise it rebuilds each field through read, readInt, readFit and readCustom, which
 * replace a missing or malformed value with that field's own default so one bad entry does not
 * discard the rest. save writes the same keys to a sibling .tmp file and then moves it over the
 * target.
 */
package cz.gartadex.notears.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.gartadex.notears.NotEarsCore;
import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.WingType;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.function.Function;

/**
 * Loads / saves the player's selections and fit-tuning in {@code config/notears.json}, so the look
 * persists across game restarts.
 */
public final class ClientConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ClientConfig() {
    }

    /**
     * Relative path, resolved against the working directory, used only until init replaces it.
     */
    private static Path configDir = Path.of("config");

    /**
     * Called once from the client initializer with the resolved config directory.
     */
    public static void init(final Path dir) {
        configDir = dir;
    }

    private static Path file() {
        // Resolved on every call, so a directory set later by init is picked up by both load and
        // save.
        return configDir.resolve(NotEarsCore.MOD_ID + ".json");
    }

    public static CosmeticData load() {
        final Path file = file();
        // A first run has no file; this returns without logging a warning.
        if (!Files.exists(file)) return CosmeticData.EMPTY;
        try (final Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            final JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // Gson yields null for an empty document, which is treated like a missing file.
            if (json == null) return CosmeticData.EMPTY;
            // Argument order must match the CosmeticData constructor. Each field falls back on its
            // own, and glow defaults to true. A missing or non-object "fit" becomes an empty
            // object, so readFit returns every Fit.DEFAULT value.
            return new CosmeticData(
                    read(json, "ears", EarType::valueOf, EarType.NONE),
                    read(json, "tail", TailType::valueOf, TailType.NONE),
                    read(json, "wings", WingType::valueOf, WingType.NONE),
                    read(json, "earsColor", ColorPreset::valueOf, ColorPreset.NATURAL),
                    read(json, "tailColor", ColorPreset::valueOf, ColorPreset.NATURAL),
                    read(json, "wingsColor", ColorPreset::valueOf, ColorPreset.NATURAL),
                    read(json, "glow", Boolean::valueOf, true),
                    readFit(json.has("fit") && json.get("fit").isJsonObject()
                            ? json.getAsJsonObject("fit") : new JsonObject()),
                    readCustom(json, "earsCustom"),
                    readCustom(json, "tailCustom"),
                    readCustom(json, "wingsCustom"));
        } catch (final IOException | RuntimeException e) {
            // Leave a broken file untouched; start with no cosmetics for this session.
            NotEarsCore.LOGGER.warn("Could not read {}, starting with no cosmetics", file, e);
            return CosmeticData.EMPTY;
        }
    }

    public static void save(final CosmeticData data) {
        final JsonObject json = new JsonObject();
        // Enums are stored by name(). read upper-cases before valueOf, so a hand-edited lowercase
        // name such as "none" still loads.
        json.addProperty("ears", data.ears().name());
        json.addProperty("tail", data.tail().name());
        json.addProperty("wings", data.wings().name());
        json.addProperty("earsColor", data.earsColor().name());
        json.addProperty("tailColor", data.tailColor().name());
        json.addProperty("wingsColor", data.wingsColor().name());
        json.addProperty("glow", data.glow());

        final Fit fit = data.fit();
        final JsonObject fitJson = new JsonObject();
        // These key names must stay identical to the ones readFit looks up, or the saved values
        // silently revert to defaults on the next load.
        fitJson.addProperty("earsScale", fit.earsScale());
        fitJson.addProperty("earsForward", fit.earsForward());
        fitJson.addProperty("earsHeight", fit.earsHeight());
        fitJson.addProperty("earsSpacing", fit.earsSpacing());
        fitJson.addProperty("earsTilt", fit.earsTilt());
        fitJson.addProperty("tailScale", fit.tailScale());
        fitJson.addProperty("tailHeight", fit.tailHeight());
        fitJson.addProperty("wingsScale", fit.wingsScale());
        fitJson.addProperty("wingsHeight", fit.wingsHeight());
        json.add("fit", fitJson);

        json.add("earsCustom", writeCustom(data.earsCustom()));
        json.add("tailCustom", writeCustom(data.tailCustom()));
        json.add("wingsCustom", writeCustom(data.wingsCustom()));

        final Path file = file();
        try {
            // Creates the config directory on first save and does nothing if it already exists.
            Files.createDirectories(file.getParent());
            // Write to a temp file then atomically move over the target so a crash mid-write can
            // never truncate the config. temp is in the same folder, so the move is a rename.
            final Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                // The writer is closed by try-with-resources before the move, so the temp file is
                // fully flushed when it replaces the target.
                GSON.toJson(json, writer);
            }
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (final AtomicMoveNotSupportedException e) {
                // Some file systems cannot move atomically; a plain replace is used there instead.
                // If this also fails, the IOException is logged and the .tmp file stays behind.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (final IOException e) {
            // Failures are only logged; the caller gets no signal, and the in-memory selection
            // stays as it was.
            NotEarsCore.LOGGER.warn("Could not save {}", file, e);
        }
    }

    private static JsonObject writeCustom(final CustomColor custom) {
        final JsonObject json = new JsonObject();
        json.addProperty("effect", custom.effect().name());
        json.addProperty("speed", custom.speed());
        json.addProperty("count", custom.count());
        final JsonArray colors = new JsonArray();
        // Always writes MAX_COLORS entries, whatever count is, so colours in unused slots survive
        // a save and load round trip.
        for (int i = 0; i < CustomColor.MAX_COLORS; i++) {
            colors.add(CustomColor.hex(custom.color(i)));
        }
        json.add("colors", colors);
        return json;
    }

    private static CustomColor readCustom(final JsonObject parent, final String key) {
        final CustomColor d = CustomColor.DEFAULT;
        if (!parent.has(key) || !parent.get(key).isJsonObject()) {
            return d;
        }
        final JsonObject json = parent.getAsJsonObject(key);
        // Starts from the four default colours and overwrites at most min(array size, 4) slots.
        // For example, a two-entry array replaces only c0 and c1.
        final int[] colors = {d.c0(), d.c1(), d.c2(), d.c3()};
        if (json.has("colors") && json.get("colors").isJsonArray()) {
            final JsonArray array = json.getAsJsonArray("colors");
            for (int i = 0; i < Math.min(array.size(), colors.length); i++) {
                try {
                    final int rgb = CustomColor.parseHex(array.get(i).getAsString());
                    // parseHex results below zero are not stored, so an unparseable entry keeps
                    // that slot's default; a non-string entry throws and is caught below.
                    if (rgb >= 0) colors[i] = rgb;
                } catch (final RuntimeException ignored) {
                    // keep the default
                }
            }
        }
        // effect, speed and count each fall back to the default separately from the colour list.
        return new CustomColor(
                read(json, "effect", CustomColor.Effect::valueOf, d.effect()),
                readInt(json, "speed", d.speed()),
                readInt(json, "count", d.count()),
                colors[0], colors[1], colors[2], colors[3]);
    }

    private static Fit readFit(final JsonObject json) {
        final Fit d = Fit.DEFAULT;
        return new Fit(
                readInt(json, "earsScale", d.earsScale()),
                readInt(json, "earsForward", d.earsForward()),
                readInt(json, "earsHeight", d.earsHeight()),
                readInt(json, "earsSpacing", d.earsSpacing()),
                readInt(json, "earsTilt", d.earsTilt()),
                readInt(json, "tailScale", d.tailScale()),
                readInt(json, "tailHeight", d.tailHeight()),
                readInt(json, "wingsScale", d.wingsScale()),
                readInt(json, "wingsHeight", d.wingsHeight()));
    }

    /**
     * A present but non-numeric value, including JSON null, makes getAsInt throw; this returns the
     * fallback instead of failing the whole load.
     */
    private static int readInt(final JsonObject json, final String key, final int fallback) {
        try {
            return json.has(key) ? json.get(key).getAsInt() : fallback;
        } catch (final RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Locale.ROOT keeps the upper-casing independent of the user's locale before the name is
     * matched. An unknown enum name throws IllegalArgumentException and yields the fallback.
     * Boolean::valueOf never throws, so for glow any present string other than "true" (in any
     * case) reads as false, not as the fallback.
     */
    private static <T> T read(final JsonObject json, final String key,
                              final Function<String, T> parser, final T fallback) {
        if (!json.has(key)) return fallback;
        try {
            return parser.apply(json.get(key).getAsString().toUpperCase(Locale.ROOT));
        } catch (final RuntimeException e) {
            return fallback;
        }
    }
}
