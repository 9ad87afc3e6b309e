package cz.gartadex.notears.util;

/**
 * Float helpers shared by the renderers, the animation state and the colour picker.
 */
public final class Maths {

    private Maths() {
    }

    /** {@code value} limited to {@code min..max}. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Linear blend from {@code from} ({@code delta = 0}) to {@code to} ({@code delta = 1}). */
    public static float lerp(float delta, float from, float to) {
        return from + delta * (to - from);
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    /** The largest whole number not above {@code value}. */
    public static float floor(float value) {
        return (float) Math.floor(value);
    }

    /** An angle in degrees brought into {@code -180..180}. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped >= 180f) {
            wrapped -= 360f;
        }
        if (wrapped < -180f) {
            wrapped += 360f;
        }
        return wrapped;
    }

    /** Hue, saturation and value in {@code 0..1} as {@code 0xRRGGBB}; the hue wraps. */
    public static int hsvToRgb(float h, float s, float v) {
        float hue = (h - floor(h)) * 6f;
        int sector = (int) hue % 6;
        float f = hue - (int) hue;
        float p = v * (1f - s);
        float q = v * (1f - f * s);
        float t = v * (1f - (1f - f) * s);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float value) {
        return Math.round(clamp(value, 0f, 1f) * 255f);
    }
}
