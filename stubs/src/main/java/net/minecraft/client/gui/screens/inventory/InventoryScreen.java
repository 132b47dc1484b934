// Stand-in for Minecraft's InventoryScreen (Minecraft not available here); only what the mod calls.
// Drawing an entity records "entity <name> turned <yaw> tilted <pitch>" (the game turns it toward the mouse by the
// offsets given: yaw atan(x / 40) * 40 degrees, pitch -atan(y / 40) * 20) and what its registered renderer recorded.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        g.drawn.add("entity " + entity.m_7755_().getString() + " turned " + Math.round(Math.atan(mouseX / 40.0) * 40)
                + " tilted " + Math.round(-Math.atan(mouseY / 40.0) * 20));
        List<String> lines = EntityRenderers.standInDraw(entity);
        if (lines != null) g.drawn.addAll(lines);
    }
}
