// Stand-in for Minecraft's AbstractWidget (Minecraft not available here); only what the mod calls plus what screens need.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    private Component message;
    private boolean focused;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    public boolean m_93696_() { return focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }

    /**
     * Unlike vanilla, an inactive widget still counts as hovered here.
     */
    public boolean m_5953_(double mx, double my) { return f_93624_ && mx >= x && my >= y && mx < x + width && my < y + height; }
    /** A left click inside an active widget lands on it (returns true). */
    public boolean m_6375_(double mx, double my, int button) {
        // A hit plays no click sound here, unlike vanilla.
        if (!f_93623_ || button != 0 || !m_5953_(mx, my)) return false;
        onClick(mx, my);
        return true;
    }
    protected void onClick(double mx, double my) {}
    public abstract boolean m_7933_(int keyCode, int scanCode, int modifiers);
    public boolean m_5534_(char c, int modifiers) { return false; }
    public abstract void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
}
