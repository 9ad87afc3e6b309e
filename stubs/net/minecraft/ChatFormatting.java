// Host stand-in (Minecraft): the text styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    BOLD
}
