/*
 * Shows a read-only view of one villager's armor, hand items and carried container, and looks the
 * villager up again by entity id in the client level each time it is needed. Layout places the
 * panel and adds BACK, plus a CLOTHING button that opens VillagerClothingScreen when
 * canEditClothing allows it. A counter in m_86600_ sends a request_sync packet to the server on
 * every twentieth call, so the drawn items keep following the server's copy. Rendering draws the
 * panel and slots, then the buttons through the superclass, and last the tooltip of the non-empty
 * slot under the mouse.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

public final class VillagerInventoryScreen extends Screen {
    private final Screen parent;
    /**
     * The screen keeps an id, not a villager reference. If the villager leaves the client level,
     * villager() returns null and the screen shows Unavailable instead of stale data.
     */
    private final int entityId;
    private int refreshTicks;
    private int panelX;
    private int panelY;
    private static final int PANEL_W = 266;
    private static final int PANEL_H = 190;

    public VillagerInventoryScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Inventory"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // Centers the fixed-size panel. On a 480 by 270 screen, panelX is (480-266)/2 = 107 and
        // panelY is (270-190)/2 = 40.
        this.panelX = (this.f_96543_ - PANEL_W) / 2;
        this.panelY = (this.f_96544_ - PANEL_H) / 2;
        Villager v = villager();
        // The permission check runs only during layout, so the CLOTHING button changes only when
        // this method runs again.
        if (canEditClothing(v)) {
            this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("CLOTHING"), b -> Minecraft.m_91087_()
                            .m_91152_(new VillagerClothingScreen(this, entityId)))
                    .bounds(f_96543_ / 2 - 105, panelY + 27, 100, 18).build());
        }
        // Both buttons are 100 wide around the screen center. CLOTHING spans center-105 to
        // center-5 and BACK spans center+5 to center+105, leaving a 10 pixel gap.
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(f_96543_ / 2 + 5, panelY + 27, 100, 18).build());
        // Requests a sync at once, so the first data does not wait twenty counts.
        requestRefresh();
    }

    @Override
    public void m_86600_() {
        refreshTicks++;
        if (refreshTicks >= 20) {
            refreshTicks = 0;
            requestRefresh();
        }
    }

    private void requestRefresh() {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "request_sync", "", ""));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        NpcGuiTheme.panel(g, panelX, panelY, PANEL_W, PANEL_H);

        Villager v = villager();
        String name = v == null ? "Unavailable" : v.m_7755_().getString();
        g.m_280137_(f_96547_, name + " - INVENTORY", f_96543_ / 2, panelY + 10, 0xFFFFD24A);
        g.m_280056_(f_96547_, "EQUIPMENT", panelX + 12, panelY + 50, 0xFF9BA7B7, false);
        g.m_280056_(f_96547_, "PICKED-UP ITEMS", panelX + 70, panelY + 50, 0xFF9BA7B7, false);
        // The warning shows only for a villager with a father tag whose clothing this player may
        // not edit.
        if (v != null && v.getPersistentData().m_128403_("dmz_father_uuid") && !canEditClothing(v)) {
            g.m_280056_(f_96547_, "Clothing locked to Namekian guardian", panelX + 12, panelY + PANEL_H - 18, 0xFFFF9C9C, false);
        }

        // Holds the last non-empty stack whose slot contains the mouse. No slots overlap, so at
        // most one matches.
        ItemStack hovered = ItemStack.f_41583_;
        if (v != null) {
            EquipmentSlot[] armor = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
            for (int i = 0; i < armor.length; i++) {
                int x = panelX + 18;
                // Armor rows are 21 pixels apart, so HEAD, CHEST, LEGS and FEET sit at panelY+64,
                // +85, +106 and +127.
                int y = panelY + 64 + i * 21;
                ItemStack stack = v.m_6844_(armor[i]);
                drawSlot(g, x, y, stack, armor[i].m_20751_().substring(0,1).toUpperCase());
                if (inside(mouseX, mouseY, x, y) && !stack.m_41619_()) hovered = stack;
            }
            ItemStack main = v.m_21205_();
            ItemStack off = v.m_21206_();
            drawSlot(g, panelX + 18, panelY + 153, main, "M");
            drawSlot(g, panelX + 39, panelY + 153, off, "O");
            if (inside(mouseX, mouseY, panelX + 18, panelY + 153) && !main.m_41619_()) hovered = main;
            if (inside(mouseX, mouseY, panelX + 39, panelY + 153) && !off.m_41619_()) hovered = off;

            // The grid always draws 27 cells. An index at or past the container size shows an
            // empty cell: a container of 8 leaves cells 8 through 26 empty. Slots past 26 are
            // never drawn.
            int size = v.m_35311_().m_6643_();
            for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) {
                int index = row * 9 + col;
                int x = panelX + 70 + col * 20;
                int y = panelY + 64 + row * 20;
                ItemStack stack = index < size ? v.m_35311_().m_8020_(index) : ItemStack.f_41583_;
                drawSlot(g, x, y, stack, "");
                if (inside(mouseX, mouseY, x, y) && !stack.m_41619_()) hovered = stack;
            }
            // The total adds up stack counts over every container slot, including any the grid
            // does not draw.
            g.m_280056_(f_96547_, "Storage: " + countItems(v) + " items", panelX + 70, panelY + 129, 0xFF9BA7B7, false);
            g.m_280056_(f_96547_, "Read-only live inventory", panelX + 70, panelY + 143, 0xFF9BA7B7, false);
        }
        // The superclass draws the buttons after the panel so they sit on top. The tooltip comes
        // last so it covers both.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (!hovered.m_41619_()) g.m_280153_(f_96547_, hovered, mouseX, mouseY);
    }

    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack, String emptyLabel) {
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF627487);
        g.m_280509_(x, y, x + 18, y + 18, 0xD0121C28);
        g.m_280637_(x, y, 18, 18, 0xFF2CE5FF);
        if (stack == null || stack.m_41619_()) {
            if (!emptyLabel.isBlank()) g.m_280137_(f_96547_, emptyLabel, x + 9, y + 5, 0xFF617181);
            return;
        }
        g.m_280480_(stack, x + 1, y + 1);
        g.m_280370_(f_96547_, stack, x + 1, y + 1);
    }

    private boolean inside(int mouseX, int mouseY, int x, int y) {
        // Lower edges are inclusive and upper edges exclusive. A slot at x=100 covers mouse x from
        // 100 through 117, which matches the 18 pixel cell.
        return mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
    }

    private int countItems(Villager v) {
        int count = 0;
        for (int i = 0; i < v.m_35311_().m_6643_(); i++) count += v.m_35311_().m_8020_(i).m_41613_();
        return count;
    }

    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return e instanceof Villager v ? v : null;
    }

    /**
     * Editing is denied if the villager, client or player is missing, and a villager without a
     * father tag is open to everyone. Otherwise the player's id must equal the one stored under
     * dmz_father_uuid, and the player's normalized race name must contain namek. A player without
     * the stats capability is denied.
     */
    private boolean canEditClothing(Villager villager) {
        if (villager == null || f_96541_ == null || f_96541_.f_91074_ == null) return false;
        if (!villager.getPersistentData().m_128403_("dmz_father_uuid")) return true;
        if (!f_96541_.f_91074_.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_father_uuid"))) return false;
        return f_96541_.f_91074_.getCapability(StatsCapability.INSTANCE)
                .map(stats -> VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName()).contains("namek"))
                .orElse(false);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
