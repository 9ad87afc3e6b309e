package cz.gartadex.notears.cosmetic;

import java.util.Locale;

/**
 * What a given cosmetic part is tinted with. {@code NATURAL} leaves the model as it is; {@link #CUSTOM}
 * hands the colour over to {@link CustomColor}; every other entry is a fixed swatch.
 *
 * <p>The palette is split into two groups, which {@link #isSolid()} / {@link #isAnimated()} read back:
 * <ul>
 *   <li>the <b>solid core</b> ({@code WHITE} .. {@code BROWN}) is a set of plain tones;</li>
 *   <li>the <b>animated compounds</b> ({@code RAINBOW} .. {@code CANDY}).</li>
 * </ul>
 */
public enum ColorPreset implements CosmeticOption {
    // ---- solid core ----
    NATURAL(0xFFFFFF),      // untouched
    WHITE(0xF4F4F8),        // soft white
    BLACK(0x2A2630),
    GRAY(0x8C8C96),
    RED(0xE0303C),
    ORANGE(0xF4801E),
    GOLD(0xF6C83A),
    LIME(0x8EE63C),
    GREEN(0x2EA44E),
    CYAN(0x2ED2DA),
    BLUE(0x3A5CE0),
    PURPLE(0x8E3CE0),
    MAGENTA(0xD83CC8),
    PINK(0xF68EBE),
    BROWN(0x7C5232),
    // ---- animated compounds ----
    RAINBOW(0xFF0000),
    GALAXY(0x5A2AB0),       // deep violet
    AURORA(0x2CE6A0),       // green/teal
    FIRE(0xFF6A00),         // red-orange
    OCEAN(0x1E88E5),        // blue
    NEON(0xFF2E88),
    SUNSET(0xFF6F61),
    TOXIC(0x7CFF2E),
    FROST(0xA8DCFF),
    PASTEL(0xF5B8E8),
    ENDER(0x3D1466),        // deep violet
    CANDY(0xFF5FA2),
    // ---- user-defined ----
    CUSTOM(0xFA1E4E);       // only a swatch; the part uses its CustomColor

    private static final ColorPreset[] VALUES = values();
    private final int rgb;

    ColorPreset(int rgb) {
        this.rgb = rgb;
    }

    /** The swatch colour &mdash; a single representative hue for animated presets. */
    public int rgb() {
        return rgb;
    }

    /** Presets from {@code RAINBOW} onward, except {@code CUSTOM}. */
    public boolean isAnimated() {
        return ordinal() >= RAINBOW.ordinal() && this != CUSTOM;
    }

    /** A straight tint; {@code NATURAL} (no tint) and the presets from {@code RAINBOW} onward are not. */
    public boolean isSolid() {
        return this != NATURAL && ordinal() < RAINBOW.ordinal();
    }

    /** True for the presets up to and including {@link #GALAXY}. */
    public boolean isLegacy() {
        return ordinal() <= GALAXY.ordinal();
    }

    /** The closest legacy preset to render this colour with. Newer built-ins map to a similar legacy preset; {@code CUSTOM} maps to {@code NATURAL}. */
    public ColorPreset legacy() {
        return switch (this) {
            case CANDY -> PINK;
            case FROST -> CYAN;
            case FIRE -> ORANGE;
            case NEON -> PINK;
            case AURORA, TOXIC -> GREEN;
            case OCEAN -> BLUE;
            case ENDER -> GALAXY;
            case SUNSET -> RED;
            case PASTEL -> RAINBOW;
            case CUSTOM -> NATURAL;
            default -> this;
        };
    }

    /**
     * The solid preset whose swatch is closest to the given colour (a simple weighted RGB distance).
     */
    public static ColorPreset nearestSolid(int rgb) {
        ColorPreset best = WHITE;
        long bestDistance = Long.MAX_VALUE;
        for (ColorPreset preset : VALUES) {
            if (!preset.isSolid()) {
                continue;
            }
            long distance = distance(rgb, preset.rgb);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = preset;
            }
        }
        return best;
    }

    /** Weighted (redmean-style) RGB distance &mdash; perceptually close enough to pick a swatch. */
    private static long distance(int a, int b) {
        int r1 = (a >> 16) & 0xFF;
        int g1 = (a >> 8) & 0xFF;
        int b1 = a & 0xFF;
        int r2 = (b >> 16) & 0xFF;
        int g2 = (b >> 8) & 0xFF;
        int b2 = b & 0xFF;
        long rMean = (r1 + r2) / 2;
        long dr = r1 - r2;
        long dg = g1 - g2;
        long db = b1 - b2;
        return (((512 + rMean) * dr * dr) >> 8) + 4L * dg * dg + (((767 - rMean) * db * db) >> 8);
    }

    /** The preset for a wire id; anything out of range falls back to {@code NATURAL}. */
    public static ColorPreset byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : NATURAL;
    }

    @Override
    public String translationKey() {
        return "notears.color." + name().toLowerCase(Locale.ROOT);
    }
}
