package cz.gartadex.notears.cosmetic;

import io.netty.buffer.ByteBuf;

/**
 * Tunable placement on top of each part's built-in look: {@code 100} scale and {@code 0} offsets are neutral.
 *
 * <p>Ears own {@link #earsScale}, {@link #earsForward}, {@link #earsHeight}, {@link #earsSpacing} and
 * {@link #earsTilt}; the tail owns {@link #tailScale} and {@link #tailHeight}; the wings own {@link #wingsScale}
 * and {@link #wingsHeight}. Every component is clamped to its range.
 */
public record Fit(
        int earsScale,
        int earsForward,
        int earsHeight,
        int earsSpacing,
        int earsTilt,
        int tailScale,
        int tailHeight,
        int wingsScale,
        int wingsHeight
) {

    public static final int MIN_SCALE = 50;
    public static final int MAX_SCALE = 160;
    public static final int EARS_FORWARD_RANGE = 40;
    public static final int EARS_HEIGHT_RANGE = 30;
    public static final int EARS_SPACING_RANGE = 20;
    public static final int EARS_TILT_RANGE = 30;
    public static final int BODY_HEIGHT_RANGE = 40;

    /** Everything neutral: 100% scales, zero offsets. */
    public static final Fit DEFAULT = new Fit(100, 0, 0, 0, 0, 100, 0, 100, 0);

    /** Canonicalise: call sites may pass any integers, the components keep them in range. */
    public Fit {
        earsScale = clamp(earsScale, MIN_SCALE, MAX_SCALE);
        earsForward = clamp(earsForward, -EARS_FORWARD_RANGE, EARS_FORWARD_RANGE);
        earsHeight = clamp(earsHeight, -EARS_HEIGHT_RANGE, EARS_HEIGHT_RANGE);
        earsSpacing = clamp(earsSpacing, -EARS_SPACING_RANGE, EARS_SPACING_RANGE);
        earsTilt = clamp(earsTilt, -EARS_TILT_RANGE, EARS_TILT_RANGE);
        tailScale = clamp(tailScale, MIN_SCALE, MAX_SCALE);
        tailHeight = clamp(tailHeight, -BODY_HEIGHT_RANGE, BODY_HEIGHT_RANGE);
        wingsScale = clamp(wingsScale, MIN_SCALE, MAX_SCALE);
        wingsHeight = clamp(wingsHeight, -BODY_HEIGHT_RANGE, BODY_HEIGHT_RANGE);
    }

    public void write(ByteBuf buf) {
        buf.writeByte(earsScale);
        buf.writeByte(earsForward);
        buf.writeByte(earsHeight);
        buf.writeByte(earsSpacing);
        buf.writeByte(earsTilt);
        buf.writeByte(tailScale);
        buf.writeByte(tailHeight);
        buf.writeByte(wingsScale);
        buf.writeByte(wingsHeight);
    }

    public static Fit read(ByteBuf buf) {
        return new Fit(
                buf.readUnsignedByte(), buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte(),
                buf.readUnsignedByte(), buf.readByte(),
                buf.readUnsignedByte(), buf.readByte()
        );
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A copy with all ear fields back to neutral, the rest untouched. */
    public Fit resetEars() {
        return new Fit(100, 0, 0, 0, 0, tailScale, tailHeight, wingsScale, wingsHeight);
    }

    /** A copy with the tail scale and vertical offset back to neutral, the rest untouched. */
    public Fit resetTail() {
        return new Fit(earsScale, earsForward, earsHeight, earsSpacing, earsTilt, 100, 0, wingsScale, wingsHeight);
    }

    /** A copy with the wing scale and vertical offset back to neutral, the rest untouched. */
    public Fit resetWings() {
        return new Fit(earsScale, earsForward, earsHeight, earsSpacing, earsTilt, tailScale, tailHeight, 100, 0);
    }

    public Fit withEarsScale(int v) {
        return new Fit(v, earsForward, earsHeight, earsSpacing, earsTilt, tailScale, tailHeight, wingsScale, wingsHeight);
    }

    public Fit withEarsForward(int v) {
        return new Fit(earsScale, v, earsHeight, earsSpacing, earsTilt, tailScale, tailHeight, wingsScale, wingsHeight);
    }

    public Fit withEarsHeight(int v) {
        return new Fit(earsScale, earsForward, v, earsSpacing, earsTilt, tailScale, tailHeight, wingsScale, wingsHeight);
    }

    public Fit withEarsSpacing(int v) {
        return new Fit(earsScale, earsForward, earsHeight, v, earsTilt, tailScale, tailHeight, wingsScale, wingsHeight);
    }

    public Fit withEarsTilt(int v) {
        return new Fit(earsScale, earsForward, earsHeight, earsSpacing, v, tailScale, tailHeight, wingsScale, wingsHeight);
    }

    public Fit withTailScale(int v) {
        return new Fit(earsScale, earsForward, earsHeight, earsSpacing, earsTilt, v, tailHeight, wingsScale, wingsHeight);
    }

    public Fit withTailHeight(int v) {
        return new Fit(earsScale, earsForward, earsHeight, earsSpacing, earsTilt, tailScale, v, wingsScale, wingsHeight);
    }

    public Fit withWingsScale(int v) {
        return new Fit(earsScale, earsForward, earsHeight, earsSpacing, earsTilt, tailScale, tailHeight, v, wingsHeight);
    }

    public Fit withWingsHeight(int v) {
        return new Fit(earsScale, earsForward, earsHeight, earsSpacing, earsTilt, tailScale, tailHeight, wingsScale, v);
    }

}
