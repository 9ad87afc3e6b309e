package cz.gartadex.notears.cosmetic;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

/**
 * A user-defined colour for a cosmetic part: an effect, how many of its up-to-four colours are in play, and how
 * fast the effect runs.
 *
 * <p>Colours are stored as raw {@code 0xRRGGBB} ints.
 */
public record CustomColor(Effect effect, int speed, int count, int c0, int c1, int c2, int c3) {

    public enum Effect {
        STATIC,
        WAVE,
        CYCLE,
        PULSE,
        SPARKLE;

        private static final Effect[] VALUES = values();

        public static Effect byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : STATIC;
        }

        /** False only for a fixed colour. */
        public boolean moves() {
            return this != STATIC;
        }

        public String translationKey() {
            return "notears.effect." + name().toLowerCase(Locale.ROOT);
        }
    }

    public static final int MAX_COLORS = 4;

    /** Speed runs 1..10, with 5 the default. */
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 10;
    public static final int DEFAULT_SPEED = 5;

    /** Starting value: a two-colour wave. */
    public static final CustomColor DEFAULT = new CustomColor(Effect.WAVE, DEFAULT_SPEED, 2, 0xFA1E4E, 0x7B2CFF, 0x2ED2DA, 0xF6C83A);

    public CustomColor {
        effect = effect == null ? Effect.STATIC : effect;
        speed = Math.clamp(speed, MIN_SPEED, MAX_SPEED);
        count = Math.clamp(count, 1, MAX_COLORS);
        c0 = c0 & 0xFFFFFF;
        c1 = c1 & 0xFFFFFF;
        c2 = c2 & 0xFFFFFF;
        c3 = c3 & 0xFFFFFF;
    }


    /** The palette colour at {@code index} (0..3). Only the first {@link #count()} are used. */
    public int color(int index) {
        return switch (index) {
            case 0 -> c0;
            case 1 -> c1;
            case 2 -> c2;
            default -> c3;
        };
    }

    /** The in-play colours ({@code count} of them) as an array, in palette order. */
    public int[] colors() {
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            out[i] = color(i);
        }
        return out;
    }

    /** A copy with the colour at {@code index} replaced. */
    public CustomColor withColor(int index, int rgb) {
        return new CustomColor(effect, speed, count, index == 0 ? rgb : c0, index == 1 ? rgb : c1, index == 2 ? rgb : c2, index == 3 ? rgb : c3);
    }

    public CustomColor withEffect(Effect value) {
        return new CustomColor(value, speed, count, c0, c1, c2, c3);
    }

    public CustomColor withSpeed(int value) {
        return new CustomColor(effect, value, count, c0, c1, c2, c3);
    }

    /** Put the next colour in play. No change once all four are in play. */
    public CustomColor add() {
        return new CustomColor(effect, speed, count + 1, c0, c1, c2, c3);
    }

    /**
     * Remove the colour at {@code index}, shifting the rest down. No-op with a single colour or for an
     * out-of-range index.
     */
    public CustomColor remove(int index) {
        if (count <= 1 || index < 0 || index >= count) {
            return this;
        }
        int[] all = {c0, c1, c2, c3};
        // Park the removed colour at the end of the used range so the used prefix shrinks cleanly.
        int removed = all[index];
        for (int i = index; i < count - 1; i++) {
            all[i] = all[i + 1];
        }
        all[count - 1] = removed;
        return new CustomColor(effect, speed, count - 1, all[0], all[1], all[2], all[3]);
    }

    public void write(ByteBuf buf) {
        buf.writeByte(effect.ordinal());
        buf.writeByte(speed);
        buf.writeByte(count);
        for (int i = 0; i < MAX_COLORS; i++) {
            buf.writeMedium(color(i));
        }
    }

    public static CustomColor read(ByteBuf buf) {
        Effect effect = Effect.byId(buf.readUnsignedByte());
        int speed = buf.readUnsignedByte();
        int count = buf.readUnsignedByte();
        return new CustomColor(effect, speed, count, buf.readUnsignedMedium(), buf.readUnsignedMedium(), buf.readUnsignedMedium(), buf.readUnsignedMedium());
    }

    /** {@code 0xRRGGBB} as a {@code #RRGGBB} string (uppercase). */
    public static String hex(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /**
     * Parse a {@code #RRGGBB} (or {@code RRGGBB}, or {@code #RGB}) string into {@code 0xRRGGBB}. Returns {@code -1}
     * on a malformed value.
     */
    public static int parseHex(String text) {
        String s = text.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        if (s.length() == 3) { // #RGB shorthand
            s = "" + s.charAt(0) + s.charAt(0) + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2);
        }
        if (s.length() != 6) {
            return -1;
        }
        int rgb = 0;
        for (int i = 0; i < 6; i++) {
            int digit = Character.digit(s.charAt(i), 16);
            if (digit < 0) {
                return -1;
            }
            rgb = (rgb << 4) | digit;
        }
        return rgb;
    }
}
