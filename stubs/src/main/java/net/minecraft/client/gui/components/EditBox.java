// Stand-in for Minecraft's EditBox (text field; Minecraft not available here); only what the mod calls.
// Typing appends at the end (the cursor always sits there); Backspace deletes the last character.
// Draws "[box] value", or "[box] (hint)" when empty; " (locked)" when not editable.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Component hint;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
    public void m_94199_(int max) { maxLength = max; if (value.length() > max) value = value.substring(0, max); }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_257771_(Component hint) { this.hint = hint; }
    public void m_94186_(boolean editable) { this.editable = editable; }

    private boolean canType() { return f_93623_ && f_93624_ && editable && m_93696_(); }

    @Override public boolean m_5534_(char c, int modifiers) {
        // Any character is appended here; vanilla drops characters not allowed in chat, such as
        // control characters.
        if (!canType()) return false;
        String next = value + c;
        if (next.length() <= maxLength && filter.test(next)) value = next;
        return true;
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Vanilla also handles Delete, arrows, Home, End and clipboard shortcuts; here only
        // Backspace does anything.
        if (!canType() || keyCode != 259) return false;
        if (!value.isEmpty() && filter.test(value.substring(0, value.length() - 1))) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        g.m_280488_(font, "[box] " + (value.isEmpty() && hint != null ? "(" + hint.getString() + ")" : value) + (editable && f_93623_ ? "" : " (locked)"), x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
    }
}
