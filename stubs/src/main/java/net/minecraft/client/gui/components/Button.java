// Stand-in for Minecraft's Button (Minecraft not available here); only what the mod calls. Draws its label as "[LABEL]".
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void m_5691_() { onPress.onPress(this); }

    @Override protected void onClick(double mx, double my) { m_5691_(); }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter, Space or keypad Enter press it as in vanilla, but without the click sound.
        if (!f_93623_ || !f_93624_ || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        m_5691_();
        return true;
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The inactive suffix is this stub's marker; vanilla only greys an inactive label.
        if (f_93624_) g.m_280137_(Minecraft.m_91087_().f_91062_, "[" + m_6035_().getString() + "]" + (f_93623_ ? "" : " (inactive)"), x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder m_252987_(int x, int y, int width, int height) { m_252794_(x, y); this.width = width; this.height = height; return this; }
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
