// Host stand-in (Minecraft): text, literal or translated through the language files, with its
// appended parts and bold style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final Object[] args;
    private final boolean translate;
    private final List<Component> siblings = new ArrayList<>();
    private boolean bold;

    private Component(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component empty() {
        return literal("");
    }

    public String getString() {
        StringBuilder out = new StringBuilder();
        if (translate) {
            Object[] resolved = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            // String.format throws on a malformed pattern, whereas Minecraft's translated text
            // shows the unformatted translation instead.
            out.append(String.format(Language.get(text), resolved));
        } else {
            out.append(text);
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    public boolean isBold() {
        return bold;
    }

    public Component copy() {
        Component copy = new Component(text, args, translate);
        copy.siblings.addAll(siblings);
        copy.bold = bold;
        return copy;
    }

    public Component withStyle(ChatFormatting style) {
        // Only bold is kept and any other formatting is dropped, whereas Minecraft applies every
        // style.
        bold |= style == ChatFormatting.BOLD;
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component append(String sibling) {
        return append(literal(sibling));
    }
}
