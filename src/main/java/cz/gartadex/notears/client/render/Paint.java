package cz.gartadex.notears.client.render;

import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.Tint;

import net.minecraft.util.Mth;

/**
 * Resolves a player's {@link Tint} into concrete per-vertex colours.
 * The custom palette is made opaque once here and kept as plain
 * integers for sampling.
 *
 * <p>A {@link #main(float) main} colour is sampled along the body by a
 * normalised {@code u}; accent and glow colours are derived per preset.</p>
 */
public final class Paint {
    private final ColorPreset preset;
    private final CustomColor custom;
    /** Custom colours made opaque, one per stop. */
    private final int[] stops;
    /** Resolved single colours (natural / plain presets). */
    private final int main, accent, glow;

    private final boolean tintAccent;
    private final float time;

    public Paint(Tint tint, int resolvedMain, int resolvedAccent, int resolvedGlow,
                 boolean tintAccent, float time) {
        this.preset = tint.preset();
        this.custom = tint.custom();
        if (preset == ColorPreset.CUSTOM) {
            int[] colors = custom.colors();
            // The opaque values are written back into the array returned by colors(), and stops
            // then refers to that same array.
            for (int i = 0; i < colors.length; i++) colors[i] = Colors.opaque(colors[i]);
            this.stops = colors;
        } else {
            this.stops = null;
        }
        this.main = Colors.opaque(resolvedMain);
        this.accent = Colors.opaque(resolvedAccent);
        this.glow = Colors.opaque(resolvedGlow);
        this.tintAccent = tintAccent;
        this.time = time;
    }

    /** Main colour sampled at parameter {@code u}∈[0,1] along the body. */
    public int main(float u) {
        return switch (preset) {
            case NATURAL -> main;
            case RAINBOW -> Colors.hsv(time * 0.012f + u * 0.55f, 0.78f, 1f);
            case GALAXY -> galaxy(u);
            case AURORA -> aurora(u);
            case FIRE -> fire(u);
            case OCEAN -> ocean(u);
            case NEON -> neon(u);
            case SUNSET -> sunset(u);
            case TOXIC -> toxic(u);
            case FROST -> frost(u);
            case PASTEL -> Colors.hsv(time * 0.008f + u * 0.45f, 0.3f, 1f);
            case ENDER -> ender(u);
            case CANDY -> candy(u);
            case CUSTOM -> custom(u);
            default -> Colors.opaque(preset.rgb()); // a fixed preset: one colour along the whole body
        };
    }

    /** Main colour at {@code u = 0}. */
    public int main() {
        return main(0f);
    }

    /**
     * Accent colour at {@code u}. The natural preset, or any preset when
     * {@code tintAccent} is off, uses the resolved accent; otherwise it is
     * derived from the main colour: lightened when dark, shaded when bright.
     */
    public int accent(float u) {
        // This returns before main(u), so no sampling is done for the resolved accent.
        if (preset == ColorPreset.NATURAL || !tintAccent) return accent;
        int m = main(u);
        // Dark main -> tint lighter; bright main -> shade down.
        return luminance(m) < 0.35f ? Colors.tint(m, 0.35f) : Colors.shade(m, 0.62f);
    }

    /** Accent colour at {@code u = 0}. */
    public int accent() {
        return accent(0f);
    }

    /**
     * Glow colour at {@code u}∈[0,1] along the body. The natural preset
     * uses the resolved glow; rainbow, galaxy, fire and ender have their
     * own glow ramps; the rest use the main colour, brightened.
     */
    public int glow(float u) {
        return switch (preset) {
            case NATURAL -> glow;
            case RAINBOW -> Colors.hsv(time * 0.012f + u * 0.55f + 0.08f, 0.55f, 1f);
            case GALAXY -> Colors.hsv(0.78f + 0.08f * Mth.sin(time * 0.05f + u * 4f), 0.45f, 1f);
            case FIRE -> Colors.lerp(0xFFFF7A1A, 0xFFFFE680, wave(0.5f, u * 6f));
            case ENDER -> Colors.lerp(0xFFB43CFF, 0xFFFF7CF0, wave(0.08f, u * 5f));
            // The remaining presets sample like the body itself, brightened.
            case AURORA, OCEAN, NEON, SUNSET, TOXIC, FROST, PASTEL, CANDY, CUSTOM -> Colors.tint(main(u), 0.35f);
            default -> Colors.tint(Colors.opaque(preset.rgb()), 0.35f); // a fixed preset: same colour, brightened
        };
    }

    /** Glow colour at {@code u = 0}. */
    public int glow() {
        return glow(0f);
    }

    /** Whether this tint has any time-varying colour. */
    public boolean isAnimated() {
        // Animation is decided from preset and custom only, not from the resolved colours or time.
        return new Tint(preset, custom).isAnimated();
    }

    /** 0..1 oscillation at {@code speed} over time, offset by {@code phase}. */
    private float wave(float speed, float phase) {
        return Mth.sin(time * speed + phase) * 0.5f + 0.5f;
    }

    // ================= procedural presets =================

    private int galaxy(float u) {
        float wave = wave(0.04f, u * 9f);
        int nebula = Colors.lerp(0xFF1A0F3C, 0xFF5A2AB0, wave);
        nebula = Colors.lerp(nebula, 0xFF1F5FD0, wave(0.027f, -u * 5f) * 0.5f);
        return sparkle(nebula, u, 61f, 0.3f, 0.96f, 0xFFFFFFFF);
    }

    private int aurora(float u) {
        int c = Colors.lerp(0xFF19E39B, 0xFF1FB8D8, wave(0.035f, u * 5.5f));
        float curtain = wave(0.021f, 1.7f - u * 3.1f);
        c = Colors.lerp(c, 0xFF8B4DFF, curtain * curtain * 0.85f); // violet where they fold
        return Colors.shade(c, 0.86f + 0.14f * wave(0.11f, u * 13f));
    }

    private int fire(float u) {
        // Flicker mixes two waves at different rates.
        float flicker = wave(0.45f, u * 9f) * 0.6f + wave(0.73f, 2f - u * 15f) * 0.4f;
        // At u = 0, heat is at most 0.25, so the tail stays red to orange. Near u = 1 it can
        // exceed 1 and is clamped.
        float heat = Mth.clamp(u * 0.85f + flicker * 0.35f - 0.1f, 0f, 1f);
        return heat < 0.5f
            ? Colors.lerp(0xFFB0140C, 0xFFFF5A00, heat * 2f)
            : Colors.lerp(0xFFFF5A00, 0xFFFFD23A, (heat - 0.5f) * 2f);
    }

    private int ocean(float u) {
        int c = Colors.lerp(0xFF0B3D91, 0xFF1E88E5, wave(0.05f, -u * 7f));
        c = Colors.lerp(c, 0xFF26D0E0, wave(0.031f, u * 3.3f) * 0.5f);
        float crest = Mth.sin(u * 15f - time * 0.12f);
        // The foam blend peaks at (1 - 0.9) * 7 = 0.7 when crest = 1, so the crest never turns
        // fully to the foam colour.
        return crest > 0.9f ? Colors.lerp(c, 0xFFE6FBFF, (crest - 0.9f) * 7f) : c; // foam on the crests
    }

    private int neon(float u) {
        float x = wave(0.07f, u * 4f);
        x = x * x * (3f - 2f * x); // smoothstep
        return Colors.shade(Colors.lerp(0xFFFF2E88, 0xFF22E6FF, x), 0.88f + 0.14f * Mth.sin(time * 0.2f));
    }

    private int sunset(float u) {
        // pos spans about -0.07 to 1.02 over time, and gradient clamps the ends.
        float pos = u * 0.85f + 0.05f + 0.12f * Mth.sin(time * 0.025f);
        return gradient(pos, 0xFFFFB347, 0xFFFF6F61, 0xFFD9418C, 0xFF5B2A86);
    }

    private int toxic(float u) {
        int c = Colors.lerp(0xFF4CD10F, 0xFFD4FF3A, wave(0.14f, -u * 11f));
        float dark = Mth.sin(u * 4f + time * 0.05f);
        // The blend reaches at most 0.45 * 1.6 = 0.72, so pockets never turn fully dark green.
        if (dark > 0.55f) c = Colors.lerp(c, 0xFF1F5A12, (dark - 0.55f) * 1.6f); // dark pockets
        return sparkle(c, u, 37f, 0.4f, 0.95f, 0xFFF4FFB0);
    }

    private int frost(float u) {
        int c = Colors.lerp(0xFF6FB7F0, 0xFFE8F7FF, wave(0.03f, u * 6f));
        return sparkle(c, u, 53f, 0.35f, 0.94f, 0xFFFFFFFF);
    }

    private int ender(float u) {
        int c = Colors.lerp(0xFF12081F, 0xFF3D1466, wave(0.03f, u * 6f));
        return sparkle(c, u, 47f, 0.22f, 0.93f, 0xFFE04CFF); // magenta sparks
    }

    private int candy(float u) {
        // The factor of 3 makes the blend rise from 0 to 1 while the sine moves only from -1/6 to
        // 1/6. The clamp holds the rest of the wave at a solid colour.
        float stripe = Mth.clamp(Mth.sin(u * 20f - time * 0.12f) * 3f + 0.5f, 0f, 1f); // crisp drifting stripes
        return Colors.lerp(0xFFFFF2F7, 0xFFFF4F98, stripe);
    }

    /** Shared glitter layer: above {@code threshold} the base leans toward {@code star}. */
    private int sparkle(int base, float u, float density, float speed, float threshold, int star) {
        float s = Mth.sin(u * density + time * speed);
        // Maps s from threshold..1 onto 0..1. With threshold 0.95, s = 0.975 is a half blend
        // toward star.
        return s > threshold ? Colors.lerp(base, star, (s - threshold) / (1f - threshold)) : base;
    }

    /**
     * Piecewise-linear gradient across evenly spaced {@code colors},
     * with {@code pos} clamped to [0,1].
     */
    private static int gradient(float pos, int... colors) {
        // A single colour has no segment, and colors.length - 2 would be -1.
        if (colors.length == 1) return colors[0];
        float p = Mth.clamp(pos, 0f, 1f) * (colors.length - 1);
        // The cap makes pos = 1 land at the end of the last segment rather than past it. With 4
        // colours, pos 1 gives p = 3, i = 2, f = 1, which is exactly colors[3].
        int i = Math.min((int) p, colors.length - 2);
        return Colors.lerp(colors[i], colors[i + 1], p - i);
    }

    // ================= custom =================

    private int custom(float u) {
        // A speed of 5 runs at the base rate, and a speed of 10 runs twice as fast.
        float speed = custom.speed() / 5f;
        return switch (custom.effect()) {
            case STATIC -> gradient(u, stops);
            case WAVE -> loop(time * 0.012f * speed + u * 0.55f);
            case CYCLE -> loop(time * 0.01f * speed);
            // The shade factor swings between 0.68 and 1.10.
            case PULSE -> Colors.shade(gradient(u, stops), 0.68f + 0.42f * wave(0.12f * speed, 0f));
            case SPARKLE -> sparkle(gradient(u, stops), u, 61f, 0.3f * speed, 0.95f, 0xFFFFFFFF);
        };
    }

    /**
     * Closed gradient across {@code stops} with smoothstep easing between
     * neighbours. {@code position} is in full palette cycles, so it wraps
     * back to the first stop after each whole number.
     */
    private int loop(float position) {
        int n = stops.length;
        if (n == 1) return stops[0];
        // Only the fractional part of position is used, scaled to n segments. For example, with n
        // = 4 and position = 2.3, p = 1.2, so the colour is 20% of the way from stops[1] to
        // stops[2], before easing.
        float p = (position - Mth.floor(position)) * n;
        // The cap keeps i within the stops if rounding lets p reach n. Wrapping with (i + 1) % n
        // blends the last stop back into the first.
        int i = Math.min((int) p, n - 1);
        float f = p - i;
        return Colors.lerp(stops[i], stops[(i + 1) % n], f * f * (3f - 2f * f));
    }

    private static float luminance(int argb) {
        // Weighted luma of the RGB channels, scaled to 0..1. Alpha is ignored.
        return (((argb >> 16) & 0xff) * 0.299f + ((argb >> 8) & 0xff) * 0.587f + (argb & 0xff) * 0.114f) / 255f;
    }
}
