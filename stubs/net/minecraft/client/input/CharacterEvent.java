// Host stand-in (Minecraft): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
