/*
 * Checks the colour rules through pure calls with no shared state: CustomColor editing keeps
 * between one and four colours in play, hex strings parse and print in fixed forms, and
 * ColorPreset maps any colour to a nearest solid preset and any preset to a legacy one.
 */
package cz.gartadex.notears.cosmetic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Custom colour editing and parsing, and how presets map onto solid and legacy ones. */
class ColorRulesTest {
    /**
     * The third argument is the count in play and the last four are the colour slots, so with
     * slots 1 to 4 each removal can be traced by value.
     */
    private static final CustomColor FOUR = new CustomColor(CustomColor.Effect.WAVE, 5, 4, 1, 2, 3, 4);

    @Test
    void addingAndRemovingKeepsOneToFourColours() {
        // Adding to a colour already holding four leaves the count at four.
        assertEquals(4, FOUR.add().count());
        CustomColor three = FOUR.remove(1);
        assertEquals(3, three.count());
        // Removing index 1 (value 2) shifts 3 and 4 down and moves the removed 2 to the last slot,
        // giving slots 1, 3, 4, 2 with count 3.
        assertEquals(new CustomColor(CustomColor.Effect.WAVE, 5, 3, 1, 3, 4, 2), three, "the rest shift down");
        assertEquals(4, three.add().count());
        // From 1, 3, 4 in play, removing index 2 drops 4, then removing index 0 drops 1, so 3 ends
        // up first.
        CustomColor one = three.remove(2).remove(0);
        assertEquals(1, one.count());
        assertEquals(3, one.c0());
        assertEquals(one, one.remove(0), "the last colour stays");
        // With three colours the valid indices are 0 to 2, so removing index 3 leaves the colour
        // equal to what it was.
        assertEquals(three, three.remove(3), "an index past the colours in play");
    }

    @Test
    void parseHexTakesTheThreeFormsAndRefusesTheRest() {
        // Leading '#', either letter case and surrounding spaces are accepted.
        assertEquals(0xA1B2C3, CustomColor.parseHex("#a1b2c3"));
        assertEquals(0xA1B2C3, CustomColor.parseHex(" A1B2C3 "));
        // The three-digit form doubles each digit, so F, 0, C become FF, 00, CC.
        assertEquals(0xFF00CC, CustomColor.parseHex("#F0C"));
        // Empty, a bare '#', five or seven digits, non-hex letters and an inner space each give
        // -1.
        for (String bad : new String[] {"", "#", "12345", "#1234567", "GG0000", "#12 456"}) {
            assertEquals(-1, CustomColor.parseHex(bad), bad);
        }
        // hex drops the top alpha byte and prints six upper-case digits, keeping the leading
        // zeros.
        assertEquals("#0A0B0C", CustomColor.hex(0xFF0A0B0C));
    }

    @Test
    void nearestSolidAndLegacy() {
        assertEquals(ColorPreset.RED, ColorPreset.nearestSolid(0xFF0000));
        // Pure white gives the solid WHITE preset, not NATURAL.
        assertEquals(ColorPreset.WHITE, ColorPreset.nearestSolid(0xFFFFFF), "never NATURAL");
        assertEquals(ColorPreset.BLACK, ColorPreset.nearestSolid(0));
        assertEquals(ColorPreset.GALAXY, ColorPreset.ENDER.legacy());
        assertEquals(ColorPreset.RAINBOW, ColorPreset.PASTEL.legacy());
        assertEquals(ColorPreset.NATURAL, ColorPreset.CUSTOM.legacy());
        // Every preset's legacy() is itself legacy, and a legacy preset maps to itself, so
        // applying legacy() twice changes nothing.
        for (ColorPreset preset : ColorPreset.values()) {
            assertEquals(true, preset.legacy().isLegacy(), preset.name());
            if (preset.isLegacy()) {
                assertEquals(preset, preset.legacy());
            }
        }
    }
}
