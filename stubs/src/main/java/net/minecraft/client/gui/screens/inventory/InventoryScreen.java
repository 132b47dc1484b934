// Stand-in for Minecraft's InventoryScreen (Minecraft not available here); only what the mod calls.
// Drawing an entity records "entity <name>" and what its registered renderer recorded.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        g.drawn.add("entity " + entity.m_7755_().getString());
        List<String> lines = EntityRenderers.standInDraw(entity);
        if (lines != null) g.drawn.addAll(lines);
    }
}
