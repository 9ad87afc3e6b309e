// Host stand-in (Minecraft): shared texts.
package net.minecraft.network.chat;

public final class CommonComponents {
    /**
     * Literal English text here; the game's versions are translatable keys.
     */
    public static final Component OPTION_ON = Component.literal("ON");
    public static final Component OPTION_OFF = Component.literal("OFF");

    private CommonComponents() {
    }
}
