/*
 * Hub screen for one villager, opened by entity id when the villager is right-clicked. It stacks
 * four buttons that open the bio, inventory, talk and chat screens, plus CLOSE. Each button builds
 * its sub-screen only when pressed, so every press gets a fresh screen. The heading is looked up
 * in the client level on every frame and falls back to "NPC" once the villager is gone.
 */
package com.example.villagerreplacer.client.gui;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * Opened by right-clicking a villager: each button opens one villager screen with this menu as
 * its parent.
 */
public final class VillagerMenuScreen extends Screen {
    private final int entityId;

    public VillagerMenuScreen(int entityId) {
        super(Component.m_237113_("Villager"));
        this.entityId = entityId;
    }

    public static void open(int entityId) {
        Minecraft.m_91087_().m_91152_(new VillagerMenuScreen(entityId));
    }

    @Override
    protected void m_7856_() {
        // Rows sit 22 apart and CLOSE is set 4 pixels lower. For a height of 240, y is 80, the
        // buttons are at 80, 102, 124 and 146, and CLOSE is at 172.
        int y = f_96544_ / 2 - 40;
        button("BIO", y, () -> new VillagerBioScreen(this, entityId));
        button("INVENTORY", y + 22, () -> new VillagerInventoryScreen(this, entityId));
        button("TALK", y + 44, () -> new NpcTalkMenuScreen(this, entityId));
        button("CHAT", y + 66, () -> new NpcChatScreen(this, entityId));
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CLOSE"), b -> m_7379_()).bounds(f_96543_ / 2 - 60, y + 92, 120, 18).build());
    }

    /**
     * The Supplier defers building the screen until the press.
     */
    private void button(String label, int y, Supplier<Screen> next) {
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(label), b -> Minecraft.m_91087_().m_91152_(next.get()))
                .bounds(f_96543_ / 2 - 60, y, 120, 18).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int y = f_96544_ / 2 - 40;
        // The section spans y-28 to y+120, covering the heading and CLOSE, which ends at y+110.
        NpcGuiTheme.section(g, f_96543_ / 2 - 80, y - 28, 160, 148, 0xFF55E9FF);
        Entity e = f_96541_.f_91073_ == null ? null : f_96541_.f_91073_.m_6815_(entityId);
        g.m_280137_(f_96547_, e instanceof Villager v ? v.m_7755_().getString() : "NPC", f_96543_ / 2, y - 18, 0xFFFFD24A);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // A null screen returns to the game, unlike the sub-screens, whose close reopens this
        // menu.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
