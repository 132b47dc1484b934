// Stand-in for Minecraft's GuiGraphics (Minecraft not available here); only what the mod calls.
// Draws nothing: records every string, item and entity drawn into `drawn` (what a screen shows, in order).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    /**
     * Draws nothing, unlike vanilla's fill.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280637_(int x, int y, int w, int h, int color) {}

    public void m_280137_(Font font, String text, int x, int y, int color) { drawn.add(text); }
    public int m_280488_(Font font, String text, int x, int y, int color) { drawn.add(text); return x + font.m_92895_(text); }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return m_280488_(font, text, x, y, color); }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return m_280488_(font, text.standInText(), x, y, color); }

    public void m_280480_(ItemStack stack, int x, int y) { if (!stack.m_41619_()) drawn.add("item " + stack.m_41786_().getString() + " x" + stack.m_41613_()); }
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}
    public void m_280153_(Font font, ItemStack stack, int x, int y) { drawn.add("tooltip " + stack.m_41786_().getString()); }
}
