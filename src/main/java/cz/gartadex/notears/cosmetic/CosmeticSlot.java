package cz.gartadex.notears.cosmetic;

import java.util.List;

/**
 * The equippable slots.
 */
public enum CosmeticSlot {
    EARS(List.of(EarType.NONE, EarType.CAT, EarType.FOX, EarType.WOLF, EarType.DOG, EarType.BUNNY, EarType.BEAR, EarType.MOUSE, EarType.BAT, EarType.ELF, EarType.AXOLOTL, EarType.DRAGON, EarType.MECH, EarType.ANTENNAE, EarType.DEMON_HORNS, EarType.RAM, EarType.DEER, EarType.UNICORN, EarType.HALO)),
    TAIL(List.of(TailType.NONE, TailType.CAT, TailType.FOX, TailType.WOLF, TailType.RACCOON, TailType.SQUIRREL, TailType.BUNNY, TailType.MOUSE, TailType.SHARK, TailType.AXOLOTL, TailType.DRAGON, TailType.DEMON, TailType.MECH, TailType.KITSUNE)),
    WINGS(List.of(WingType.NONE, WingType.ANGEL, WingType.RAVEN, WingType.PHOENIX, WingType.VOID, WingType.DRAGON, WingType.DEMON, WingType.BAT, WingType.BUTTERFLY, WingType.MOTH, WingType.FAIRY, WingType.BEE, WingType.MECH));

    /** This slot's options in display order. */
    private final List<CosmeticOption> options;

    CosmeticSlot(List<? extends CosmeticOption> options) {
        this.options = List.copyOf(options);
    }

    public List<CosmeticOption> options() {
        return options;
    }

    // The localizable name of the slot itself ("Ears").
    public String translationKey() {
        return switch (this) {
            case EARS -> "notears.slot.ears";
            case TAIL -> "notears.slot.tail";
            case WINGS -> "notears.slot.wings";
        };
    }

    /** This slot's currently-equipped option. */
    public CosmeticOption type(CosmeticData data) {
        return switch (this) {
            case EARS -> data.ears();
            case TAIL -> data.tail();
            case WINGS -> data.wings();
        };
    }

    public CosmeticData withType(CosmeticData data, CosmeticOption option) {
        return switch (this) {
            case EARS -> data.withEars((EarType) option);
            case TAIL -> data.withTail((TailType) option);
            case WINGS -> data.withWings((WingType) option);
        };
    }

    /** A slot whose option has ordinal 0 ({@code NONE}) is "off"; everything else is worn. */
    public boolean isWorn(CosmeticData data) {
        return type(data).ordinal() != 0;
    }

    public ColorPreset color(CosmeticData data) {
        return switch (this) {
            case EARS -> data.earsColor();
            case TAIL -> data.tailColor();
            case WINGS -> data.wingsColor();
        };
    }

    public CosmeticData withColor(CosmeticData data, ColorPreset color) {
        return switch (this) {
            case EARS -> data.withEarsColor(color);
            case TAIL -> data.withTailColor(color);
            case WINGS -> data.withWingsColor(color);
        };
    }

    /** This slot's custom colour descriptor, used when its {@link #color} is {@code CUSTOM}. */
    public CustomColor custom(CosmeticData data) {
        return switch (this) {
            case EARS -> data.earsCustom();
            case TAIL -> data.tailCustom();
            case WINGS -> data.wingsCustom();
        };
    }

    public CosmeticData withCustom(CosmeticData data, CustomColor custom) {
        return switch (this) {
            case EARS -> data.withEarsCustom(custom);
            case TAIL -> data.withTailCustom(custom);
            case WINGS -> data.withWingsCustom(custom);
        };
    }

    /** This slot's preset and custom colour as a {@link Tint}. */
    public Tint tint(CosmeticData data) {
        return new Tint(color(data), custom(data));
    }

    /** Restore this slot's fit fields to the defaults (scale 100, offsets 0) while leaving the others untouched. */
    public Fit resetFit(Fit fit) {
        return switch (this) {
            case EARS -> fit.resetEars();
            case TAIL -> fit.resetTail();
            case WINGS -> fit.resetWings();
        };
    }
}
