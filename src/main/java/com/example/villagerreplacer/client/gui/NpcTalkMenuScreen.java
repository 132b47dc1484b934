/*
 * Shows a two-button menu for one villager. CHAT hands the entity id to NpcChatMode and replaces
 * this screen with the standard chat input, so the parent isn't reopened from there. BACK or
 * closing returns to the parent. Render looks the villager up by id every frame to show its name,
 * using "NPC" when it can't be found.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.NpcChatMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * Small menu that switches the client into NPC chat mode and opens Minecraft's normal ChatScreen.
 */
public final class NpcTalkMenuScreen extends Screen {

    private final Screen parent;
    private final int entityId;

    public NpcTalkMenuScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Talk"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 80;
        int y = f_96544_ / 2 - 10;
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CHAT"), b -> openChat()).bounds(x, y, 160, 22).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(x, y + 30, 160, 20).build());
    }

    private void openChat() {
        // The mode is set before the chat screen opens, so it is already active when the player
        // starts typing there.
        NpcChatMode.activate(entityId);
        // The chat input opens empty.
        Minecraft.m_91087_().m_91152_(new ChatScreen(""));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int w = 360, h = 150;
        // Centres a fixed 360x150 panel; on windows smaller than that the offsets go negative.
        int x = (f_96543_ - w) / 2, y = (f_96544_ - h) / 2;
        NpcGuiTheme.section(g, x, y, w, h, 0xFF55E9FF);
        Villager npc = villager();
        String name = npc == null ? "NPC" : npc.m_7755_().getString();
        g.m_280137_(f_96547_, "TALK TO " + name.toUpperCase(), f_96543_ / 2, y + 18, 0xFFFFD24A);
        g.m_280137_(f_96547_, "CHAT opens Minecraft's normal typing box.", f_96543_ / 2, y + 39, 0xFFB9EFFF);
        g.m_280137_(f_96547_, "Type 'goodbye' when you want to stop talking.", f_96543_ / 2, y + 52, 0xFF9BA7B7);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Null when no level is loaded or the id no longer refers to a villager.
     */
    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return entity instanceof Villager villager ? villager : null;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        // The game keeps running while this menu is shown.
        return false;
    }
}
