/*
 * Client screen that edits the four clothing slots of one villager and returns to whichever screen
 * opened it. Only the entity id is held, and the villager is looked up in the client level
 * whenever it is needed. If the villager is missing, the boxes start blank and the title reads
 * "NPC". SAVE sends all four trimmed values in one packet and goes back, while BACK discards the
 * edits.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.UpdateVillagerClothingPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * Four item-id boxes for a villager's clothing, filled from its synced dmz_clothes_* values; the
 * server checks every id on SAVE.
 */
public final class VillagerClothingScreen extends Screen {
    /**
     * The index order here is shared by the boxes, the "dmz_clothes_" key suffixes, the labels and
     * the packet's argument order.
     */
    private static final String[] SLOTS = {"head", "chest", "legs", "feet"};
    private final Screen parent;
    private final int entityId;
    private final EditBox[] boxes = new EditBox[4];

    public VillagerClothingScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Clothing"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        Villager v = villager();
        // Rows sit 24 apart, so the four boxes fill y to y+90 and the buttons go at y+102. For a
        // height of 240, y is 62, the rows are at 62, 86, 110 and 134, and the buttons are at 164.
        int x = f_96543_ / 2 - 60, y = f_96544_ / 2 - 58;
        for (int i = 0; i < 4; i++) {
            boxes[i] = new EditBox(f_96547_, x, y + i * 24, 170, 18, Component.m_237113_(SLOTS[i]));
            // 128 is the packet's cap for each id.
            boxes[i].m_94199_(128);
            // A villager not found in the client level leaves the box empty instead of failing.
            boxes[i].m_94144_(v == null ? "" : v.getPersistentData().m_128461_("dmz_clothes_" + SLOTS[i]));
            m_142416_(boxes[i]);
        }
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), b -> save()).bounds(f_96543_ / 2 - 85, y + 102, 80, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(f_96543_ / 2 + 5, y + 102, 80, 18).build());
    }

    private void save() {
        // The boxes are sent by index as head, chest, legs and feet; a blank value means no item
        // in that slot.
        NetworkHandler.CHANNEL.sendToServer(new UpdateVillagerClothingPacket(entityId,
                boxes[0].m_94155_().trim(), boxes[1].m_94155_().trim(), boxes[2].m_94155_().trim(), boxes[3].m_94155_().trim()));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int y = f_96544_ / 2 - 58;
        // The panel runs from y-36 to y+128, enclosing both title lines and the buttons, which end
        // at y+120.
        NpcGuiTheme.panel(g, f_96543_ / 2 - 150, y - 36, 300, 164);
        Villager v = villager();
        g.m_280137_(f_96547_, (v == null ? "NPC" : v.m_7755_().getString()) + " - CLOTHING", f_96543_ / 2, y - 26, 0xFFFFD24A);
        g.m_280137_(f_96547_, "dragonminez: item ids, blank for none", f_96543_ / 2, y - 14, 0xFF9BA7B7);
        // Labels sit 75 pixels left of the boxes, and the +5 centres the text on each
        // 18-pixel-high box.
        for (int i = 0; i < 4; i++) g.m_280056_(f_96547_, SLOTS[i].toUpperCase(), f_96543_ / 2 - 135, y + 5 + i * 24, 0xFF77E9FF, false);
        // Widgets are drawn after the backdrop and panel so they appear on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return e instanceof Villager v ? v : null;
    }

    @Override
    public void m_7379_() {
        // Closing reopens the parent menu instead of leaving all screens.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
