package cz.gartadex.notears.cosmetic;

import io.netty.buffer.ByteBuf;

/**
 * A player's equipped cosmetics: one value per slot plus colours, a glow flag and a {@link #fit()}.
 *
 * <p><b>Wire format</b> is a hand-rolled {@link #write}/{@link #read} pair: one byte per slot, one per colour,
 * a flags byte, then the {@link Fit}. {@link #writeFull}/{@link #readFull} append each part's {@link CustomColor}.
 */
public record CosmeticData(
        EarType ears,
        TailType tail,
        WingType wings,
        ColorPreset earsColor,
        ColorPreset tailColor,
        ColorPreset wingsColor,
        boolean glow,
        Fit fit,
        CustomColor earsCustom,
        CustomColor tailCustom,
        CustomColor wingsCustom
) {

    public static final CosmeticData EMPTY = new CosmeticData(EarType.NONE, TailType.NONE, WingType.NONE, ColorPreset.NATURAL, ColorPreset.NATURAL, ColorPreset.NATURAL, true, Fit.DEFAULT);

    /**
     * Replace unset {@code *Custom} colours with {@link CustomColor#DEFAULT}.
     */
    public CosmeticData {
        earsCustom = earsCustom == null ? CustomColor.DEFAULT : earsCustom;
        tailCustom = tailCustom == null ? CustomColor.DEFAULT : tailCustom;
        wingsCustom = wingsCustom == null ? CustomColor.DEFAULT : wingsCustom;
    }

    /** The preset-only record: every custom colour is {@link CustomColor#DEFAULT}. */
    public CosmeticData(EarType ears, TailType tail, WingType wings, ColorPreset earsColor, ColorPreset tailColor, ColorPreset wingsColor, boolean glow, Fit fit) {
        this(ears, tail, wings, earsColor, tailColor, wingsColor, glow, fit, CustomColor.DEFAULT, CustomColor.DEFAULT, CustomColor.DEFAULT);
    }

    public void write(ByteBuf buf) {
        writeCore(buf, true);
    }

    /** Reads the core layout; custom colours are left at their defaults. */
    public static CosmeticData read(ByteBuf buf) {
        EarType ears = EarType.byId(buf.readUnsignedByte());
        TailType tail = TailType.byId(buf.readUnsignedByte());
        WingType wings = WingType.byId(buf.readUnsignedByte());
        ColorPreset earsColor = ColorPreset.byId(buf.readUnsignedByte());
        ColorPreset tailColor = ColorPreset.byId(buf.readUnsignedByte());
        ColorPreset wingsColor = ColorPreset.byId(buf.readUnsignedByte());
        int flags = buf.readUnsignedByte();
        Fit fit = Fit.read(buf);
        // Bit 0 = glow.
        return new CosmeticData(ears, tail, wings, earsColor, tailColor, wingsColor, (flags & 1) != 0, fit);
    }

    /** Like {@link #write} with the exact colour presets, followed by each part's {@link CustomColor}. */
    public void writeFull(ByteBuf buf) {
        writeCore(buf, false);
        earsCustom.write(buf);
        tailCustom.write(buf);
        wingsCustom.write(buf);
    }

    public static CosmeticData readFull(ByteBuf buf) {
        CosmeticData core = read(buf);
        return core.withCustoms(CustomColor.read(buf), CustomColor.read(buf), CustomColor.read(buf));
    }

    /** Layout shared by both forms. With {@code legacy} the colours are written as their legacy projection (see {@link #legacyColor}). */
    private void writeCore(ByteBuf buf, boolean legacy) {
        buf.writeByte(ears.ordinal());
        buf.writeByte(tail.ordinal());
        buf.writeByte(wings.ordinal());
        buf.writeByte((legacy ? legacyColor(earsColor, earsCustom) : earsColor).ordinal());
        buf.writeByte((legacy ? legacyColor(tailColor, tailCustom) : tailColor).ordinal());
        buf.writeByte((legacy ? legacyColor(wingsColor, wingsCustom) : wingsColor).ordinal());
        buf.writeByte(glow ? 1 : 0);
        fit.write(buf);
    }

    /** The colour a custom part contributes in the legacy form: {@code RAINBOW} for a moving multi-colour effect, else the nearest solid preset to its first colour. Non-custom colours project to their own {@link ColorPreset#legacy}. */
    private static ColorPreset legacyColor(ColorPreset preset, CustomColor custom) {
        if (preset != ColorPreset.CUSTOM) {
            return preset.legacy();
        }
        return custom.count() > 1 && custom.effect().moves() ? ColorPreset.RAINBOW : ColorPreset.nearestSolid(custom.c0());
    }

    public boolean isEmpty() {
        return ears == EarType.NONE && tail == TailType.NONE && wings == WingType.NONE;
    }

    /** The ears colour paired with its custom descriptor. */
    public Tint earsTint() {
        return new Tint(earsColor, earsCustom);
    }

    public Tint tailTint() {
        return new Tint(tailColor, tailCustom);
    }

    public Tint wingsTint() {
        return new Tint(wingsColor, wingsCustom);
    }

    public CosmeticData withEars(EarType value) {
        return new CosmeticData(value, tail, wings, earsColor, tailColor, wingsColor, glow, fit, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withTail(TailType value) {
        return new CosmeticData(ears, value, wings, earsColor, tailColor, wingsColor, glow, fit, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withWings(WingType value) {
        return new CosmeticData(ears, tail, value, earsColor, tailColor, wingsColor, glow, fit, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withEarsColor(ColorPreset value) {
        return new CosmeticData(ears, tail, wings, value, tailColor, wingsColor, glow, fit, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withTailColor(ColorPreset value) {
        return new CosmeticData(ears, tail, wings, earsColor, value, wingsColor, glow, fit, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withWingsColor(ColorPreset value) {
        return new CosmeticData(ears, tail, wings, earsColor, tailColor, value, glow, fit, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withGlow(boolean value) {
        return new CosmeticData(ears, tail, wings, earsColor, tailColor, wingsColor, value, fit, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withFit(Fit value) {
        return new CosmeticData(ears, tail, wings, earsColor, tailColor, wingsColor, glow, value, earsCustom, tailCustom, wingsCustom);
    }

    public CosmeticData withEarsCustom(CustomColor value) {
        return withCustoms(value, tailCustom, wingsCustom);
    }

    public CosmeticData withTailCustom(CustomColor value) {
        return withCustoms(earsCustom, value, wingsCustom);
    }

    public CosmeticData withWingsCustom(CustomColor value) {
        return withCustoms(earsCustom, tailCustom, value);
    }

    public CosmeticData withCustoms(CustomColor ears, CustomColor tail, CustomColor wings) {
        return new CosmeticData(this.ears, this.tail, this.wings, earsColor, tailColor, wingsColor, glow, fit, ears, tail, wings);
    }
}
