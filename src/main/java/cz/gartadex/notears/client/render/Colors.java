package cz.gartadex.notears.client.render;

import net.minecraft.util.Mth;

/**
 * ARGB colour helpers. A color is an {@code int} 0xAARRGGBB.
 */
public final class Colors {

    private Colors() {}

    public static int opaque(int rgb) {
        return 0xFF000000 | rgb;
    }

    public static int alpha(int argb, float a) {
        // Out-of-range values are clamped, and the result truncates: a=0.5 gives 127, a=1 gives
        // 255.
        int a8 = (int) (Mth.clamp(a, 0f, 1f) * 255f);
        return (a8 << 24) | (argb & 0x00FFFFFF);
    }

    public static int lerp(int from, int to, float t) {
        t = Mth.clamp(t, 0f, 1f);
        // The unsigned shift keeps alpha in 0..255; a signed shift would turn 0xFF into -1.
        int fa = from >>> 24, fr = (from >> 16) & 0xFF, fg = (from >> 8) & 0xFF, fb = from & 0xFF;
        int ta = to >>> 24, tr = (to >> 16) & 0xFF, tg = (to >> 8) & 0xFF, tb = to & 0xFF;
        int a = (int) (fa + (ta - fa) * t);
        int r = (int) (fr + (tr - fr) * t);
        int g = (int) (fg + (tg - fg) * t);
        int b = (int) (fb + (tb - fb) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Multiplies the RGB by {@code factor} (the alpha is preserved). */
    public static int shade(int argb, float factor) {
        // Factors above 1 brighten the colour and saturate at 255.
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((argb & 0xFF) * factor));
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Blend toward white while preserving the alpha. */
    public static int tint(int argb, float amount) {
        return lerp(argb, (argb & 0xFF000000) | 0x00FFFFFF, amount);
    }

    /**
     * An opaque colour from HSV (h wraps into 0..1, s/v 0..1).
     */
    public static int hsv(float h, float s, float v) {
        // h - floor(h) wraps any hue: -0.25 becomes 0.75, and 1.25 becomes 0.25.
        return 0xFF000000 | Mth.hsvToRgb(h - Mth.floor(h), s, v);
    }

    /**
     * Reverse of {@link #hsv} — RGB decomposed to {h, s, v} in 0..1. Greys get hue 0.
     */
    public static float[] toHsv(int rgb) {
        // Alpha is ignored.
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        float mx = Math.max(r, Math.max(g, b)), mn = Math.min(r, Math.min(g, b)), d = mx - mn;
        float h = 0f;
        if (d > 1e-6f) {
            if (mx == r) {
                h = (g - b) / d;
            } else if (mx == g) {
                h = 2f + (b - r) / d;
            } else {
                h = 4f + (r - g) / d;
            }
            h /= 6f;
            if (h < 0f) {
                h += 1f;
            }
        }
        // Black gets saturation 0 rather than dividing by zero. Pure green gives {1/3, 1, 1}.
        return new float[]{h, mx <= 0f ? 0f : d / mx, mx};
    }
}
