/*
 * Round-trips looks through Netty buffers in both wire forms. The full form must read back equal,
 * while the basic form keeps only legacy colour presets, so custom colours and newer presets come
 * back downgraded. Each test also checks that the reader consumes exactly what was written, and
 * the raw-byte tests show that out-of-range ids fall back and Fit values are clamped.
 */
package cz.gartadex.notears.cosmetic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

/** The two wire forms of {@link CosmeticData}, and {@link Fit} on the wire. */
class CosmeticDataTest {
    /**
     * Three colours in play, the first a dark grey, so a still copy of it maps to BLACK in the
     * basic form.
     */
    private static final CustomColor MOVING = new CustomColor(CustomColor.Effect.WAVE, 7, 3, 0x2A2630, 0x00FF00, 0x0000FF, 0);
    /**
     * Ears and wings use CUSTOM colours, a moving WAVE and a one-colour PULSE, and the tail uses
     * FROST, so all three colour slots must change in the basic form.
     */
    private static final CosmeticData LOOK = new CosmeticData(EarType.HALO, TailType.AXOLOTL, WingType.BEE,
            ColorPreset.CUSTOM, ColorPreset.FROST, ColorPreset.CUSTOM, false, new Fit(55, -3, 30, 20, -30, 160, 40, 50, -40),
            MOVING, MOVING.withEffect(CustomColor.Effect.STATIC), new CustomColor(CustomColor.Effect.PULSE, 1, 1, 0xE0303D, 0, 0, 0));

    @Test
    void theFullFormCarriesEverything() {
        ByteBuf buf = Unpooled.buffer();
        LOOK.writeFull(buf);
        assertEquals(LOOK, CosmeticData.readFull(buf));
        // No bytes are left over, so the full reader reads exactly as many bytes as the writer
        // wrote.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void theBasicFormCarriesOnlyLegacyColours() {
        ByteBuf buf = Unpooled.buffer();
        LOOK.write(buf);
        CosmeticData read = CosmeticData.read(buf);
        assertEquals(0, buf.readableBytes());
        // The moving ears become RAINBOW, FROST becomes its legacy CYAN and the red PULSE wings
        // become RED, while the types, the flag and the Fit pass through unchanged.
        assertEquals(new CosmeticData(EarType.HALO, TailType.AXOLOTL, WingType.BEE,
                ColorPreset.RAINBOW, ColorPreset.CYAN, ColorPreset.RED, false, LOOK.fit()), read);

        ByteBuf still = Unpooled.buffer();
        // Only the effect differs from the ears above: a STATIC custom colour is sent as the solid
        // preset nearest its first colour.
        LOOK.withEarsCustom(MOVING.withEffect(CustomColor.Effect.STATIC)).write(still);
        assertEquals(ColorPreset.BLACK, CosmeticData.read(still).earsColor(), "a still custom colour: nearest solid to its first");
    }

    @Test
    void idsOutOfRangeFallBack() {
        ByteBuf buf = Unpooled.buffer();
        // Three type ids, three colour ids and a flag byte, with each id past the end of its enum,
        // followed by a default Fit.
        buf.writeBytes(new byte[] {99, (byte) 200, 13, 40, (byte) 255, 28, 1});
        Fit.DEFAULT.write(buf);
        // Every out-of-range type reads as NONE and every out-of-range colour as NATURAL, and the
        // flag byte 1 reads as true.
        assertEquals(new CosmeticData(EarType.NONE, TailType.NONE, WingType.NONE, ColorPreset.NATURAL,
                ColorPreset.NATURAL, ColorPreset.NATURAL, true, Fit.DEFAULT), CosmeticData.read(buf));
    }

    @Test
    void fitClampsWhatItReads() {
        ByteBuf buf = Unpooled.buffer();
        // Nine Fit bytes, each just outside or far outside its field's range.
        buf.writeBytes(new byte[] {(byte) 250, 127, -128, 21, -31, 10, 41, (byte) 161, -41});
        // 250 and 161 are read unsigned and clamp to 160, 10 rises to 50, 127 and 41 fall to 40,
        // -128 and -31 rise to -30, 21 falls to 20, and -41 rises to -40.
        assertEquals(new Fit(160, 40, -30, 20, -30, 50, 40, 160, -40), Fit.read(buf));
    }
}
