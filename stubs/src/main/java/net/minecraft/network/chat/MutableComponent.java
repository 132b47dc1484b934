// Stand-in for Minecraft 1.20.1's MutableComponent: literal text, appended siblings, formatting kept as a list.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    /** Stand-in: the formats applied with withStyle, in order. */
    public final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text) { this.text = text == null ? "" : text; }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style.add(format);
        return this;
    }

    public String getString() {
        StringBuilder b = new StringBuilder(text);
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }

    @Override public String toString() { return getString(); }
}
