package com.example.villagerreplacer.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Shared look of the mod's screens: a dark backdrop, cyan-framed panels and accented sections,
 * and a small button builder.
 */
public final class NpcGuiTheme {
    private NpcGuiTheme() {
    }

    public static Builder builder(Component message, Button.OnPress onPress) {
        return new Builder(message, onPress);
    }

    public static void background(GuiGraphics g, int width, int height) {
        // Colours are ARGB; the backdrop's alpha of 0xC8 leaves the world partly visible through
        // it.
        g.m_280509_(0, 0, width, height, 0xC8050A12);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xE407111D);
        // An outer frame, then a fainter inner frame inset 2 pixels on every side, so it is 4
        // smaller each way.
        g.m_280637_(x, y, w, h, 0xFF22DFFF);
        g.m_280637_(x + 2, y + 2, w - 4, h - 4, 0x5555E9FF);
    }

    public static void section(GuiGraphics g, int x, int y, int w, int h, int accent) {
        g.m_280509_(x, y, x + w, y + h, 0xD00B1827);
        // The outline takes the accent at two thirds opacity; the top bar takes it in full.
        g.m_280637_(x, y, w, h, 0xB0000000 | (accent & 0x00FFFFFF));
        // The top bar is 2 pixels tall, drawn over the top edge of the outline.
        g.m_280509_(x, y, x + w, y + 2, accent);
    }

    /** Plain bounds and build, so callers never touch vanilla's builder. */
    public static final class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        /**
         * Bounds that are never set stay 0.
         */
        private int x, y, w, h;

        private Builder(Component message, Button.OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            return this;
        }

        public Button build() {
            // Every build makes a new button, so one builder can build more than once.
            return Button.m_253074_(message, onPress).m_252987_(x, y, w, h).m_253136_();
        }
    }
}
