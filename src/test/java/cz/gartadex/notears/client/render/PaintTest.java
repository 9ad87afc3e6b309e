/*
 * Builds a Paint from a tint, three resolved colours, a flag and a time, then samples main, accent
 * and glow at points along a part from 0 to 1.
 */
package cz.gartadex.notears.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.Tint;

import org.junit.jupiter.api.Test;

/** {@link Paint}: how each kind of tint colours a part along its body. */
class PaintTest {
    /**
     * Positions along the part, from its start at 0 to its end at 1.
     */
    private static final float[] ALONG = {0f, 0.3f, 0.5f, 1f};

    @Test
    void naturalKeepsTheResolvedColours() {
        // NATURAL returns the three given RGB values with full alpha added, at every position.
        Paint paint = new Paint(Tint.NATURAL, 0x112233, 0x445566, 0x778899, true, 123f);
        for (float u : ALONG) {
            assertEquals(0xFF112233, paint.main(u));
            assertEquals(0xFF445566, paint.accent(u));
            assertEquals(0xFF778899, paint.glow(u));
        }
    }

    @Test
    void aFixedPresetIsOneColourAlongTheBody() {
        // A preset tint gives the preset's RGB with full alpha as the main colour, the same at
        // every position.
        Paint paint = new Paint(Tint.of(ColorPreset.CYAN), 0x112233, 0x445566, 0x778899, true, 40f);
        for (float u : ALONG) {
            assertEquals(0xFF000000 | ColorPreset.CYAN.rgb(), paint.main(u));
        }
    }

    @Test
    void aStaticCustomGradientStartsAndEndsOnItsStops() {
        // With count 3 the stops are c0, c1 and c2 at 0, 0.5 and 1, and c3 is not among them;
        // under STATIC the gradient lands exactly on its stops even at time 99.
        CustomColor custom = new CustomColor(CustomColor.Effect.STATIC, 5, 3, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF);
        Paint paint = new Paint(new Tint(ColorPreset.CUSTOM, custom), 0, 0, 0, true, 99f);
        assertEquals(0xFFFF0000, paint.main(0f));
        assertEquals(0xFF00FF00, paint.main(0.5f));
        assertEquals(0xFF0000FF, paint.main(1f));
    }
}
