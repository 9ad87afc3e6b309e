package cz.gartadex.notears.cosmetic;

/**
 * A cosmetic's applied color: a {@link ColorPreset} plus, when the preset is
 * {@link ColorPreset#CUSTOM}, the user-built {@link CustomColor}.
 */
public record Tint(ColorPreset preset, CustomColor custom) {
    /** The untinted default. */
    public static final Tint NATURAL = of(ColorPreset.NATURAL);

    public Tint {
        preset = preset == null ? ColorPreset.NATURAL : preset;
        custom = custom == null ? CustomColor.DEFAULT : custom;
    }

    public static Tint of(ColorPreset preset) {
        return new Tint(preset, CustomColor.DEFAULT);
    }

    public boolean isCustom() {
        return preset == ColorPreset.CUSTOM;
    }

    /** True for an animated preset or a custom color whose effect moves. */
    public boolean isAnimated() {
        return preset.isAnimated() || (isCustom() && custom.effect().moves());
    }
}
