/*
 * Shows a live biography panel for one villager, with a toolbar that opens the appearance,
 * friends, gift and child-naming screens and buttons that send relationship actions to the server.
 * m_7856_ runs the layout once: it stores the panel rectangle in fields that the render pass and
 * the frame drawing reuse, and it sends a QUERY action for the entity. Each render looks the
 * villager up again by entity id and re-reads its persistent-data keys and
 * RelationshipClientState, so the text follows changes to them. Child screens get this screen as
 * their parent, and BACK or m_7379_ restores the screen this one was opened from.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerSquadData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerBioScreen extends Screen {
    /**
     * Screen restored by BACK and by m_7379_.
     */
    private final Screen parent;
    /**
     * Client-side entity id used for every lookup and packet; no villager is held, so the panel
     * shows the unavailable message once the lookup fails.
     */
    private final int entityId;
    /**
     * The panel rectangle is set only in m_7856_ and stays zero until that runs; render, the frame
     * and both button rows all place themselves from it.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public VillagerBioScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Biography"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // The width is capped at 620 and otherwise leaves 15 on each side; for example, f_96543_ =
        // 480 gives panelW 450 and panelX 15.
        this.panelW = Math.min(620, this.f_96543_ - 30);
        this.panelH = Math.min(390, this.f_96544_ - 42);
        this.panelX = (this.f_96543_ - this.panelW) / 2;
        this.panelY = (this.f_96544_ - this.panelH) / 2;
        int toolsY = this.panelY + 39;

        // Sent each time this layout runs; -1 fills the slot argument, as in send(), and only the
        // gift screen passes a real slot.
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(this.entityId, "QUERY", -1));

        Villager v = villager();
        // Checked once here, so the NAME CHILD button shows the state from when the layout ran,
        // not the state at each frame.
        boolean canNameChild = canFatherRenameChild(v);

        int spacing = 74;
        int friendsW = 70;
        int appearanceW = 70;
        int nameChildW = 70;

        // Toolbar buttons are laid out right to left, starting next to BACK
        int backX = this.panelX + this.panelW - 76;
        // With panelX 15 and panelW 450, BACK sits at 389, FRIENDS at 315, NAME CHILD at 241, and
        // APPEARANCE at 167 or, with no NAME CHILD, at 241.
        int friendsX = backX - spacing;
        int nameChildX = friendsX - spacing;
        // Without a child-naming button, APPEARANCE takes that slot so the toolbar has no gap.
        int appearanceX = canNameChild ? nameChildX - spacing : nameChildX;

        this.m_142416_(NpcGuiTheme.builder(
                Component.m_237113_("APPEARANCE"),
                b -> Minecraft.m_91087_().m_91152_(new VillagerAppearanceScreen(this, this.entityId))
        ).bounds(appearanceX, toolsY, appearanceW, 18).build());

        if (canNameChild) {
            this.m_142416_(NpcGuiTheme.builder(
                    Component.m_237113_("NAME CHILD"),
                    b -> Minecraft.m_91087_().m_91152_(new RenameChildScreen(this, this.entityId))
            ).bounds(nameChildX, toolsY, nameChildW, 18).build());
        }

        this.m_142416_(NpcGuiTheme.builder(
                Component.m_237113_("FRIENDS"),
                b -> Minecraft.m_91087_().m_91152_(new VillagerFriendsScreen(this, this.entityId))
        ).bounds(friendsX, toolsY, friendsW, 18).build());

        this.m_142416_(NpcGuiTheme.builder(
                Component.m_237113_("BACK"),
                b -> Minecraft.m_91087_().m_91152_(this.parent)
        ).bounds(backX, toolsY, 70, 18).build());

        int actionsX = this.panelX + 14;
        // On narrow screens the action buttons take a second row rather than lie under the tools.
        int actionsY = actionsX + 250 > appearanceX ? toolsY + 20 : toolsY;
        this.m_142416_(NpcGuiTheme.builder(
                Component.m_237113_("GIFT"),
                b -> Minecraft.m_91087_().m_91152_(new VillagerGiftScreen(this, this.entityId))
        ).bounds(actionsX, actionsY, 58, 18).build());

        this.m_142416_(NpcGuiTheme.builder(
                Component.m_237113_("RIVAL"),
                b -> send("RIVAL")
        ).bounds(actionsX + 62, actionsY, 58, 18).build());

        this.m_142416_(NpcGuiTheme.builder(
                Component.m_237113_("ENGAGE"),
                b -> send("ENGAGE")
        ).bounds(actionsX + 124, actionsY, 64, 18).build());

        this.m_142416_(NpcGuiTheme.builder(
                Component.m_237113_("MARRY"),
                b -> send("MARRY")
        ).bounds(actionsX + 192, actionsY, 58, 18).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn at all until both of these are set.
        if (this.f_96541_ == null || this.f_96547_ == null) return;

        NpcGuiTheme.background(g, this.f_96543_, this.f_96544_);
        drawFuturisticFrame(g, this.panelX, this.panelY, this.panelW, this.panelH);

        Villager v = villager();
        if (v == null) {
            // The superclass draw still runs after this message, so BACK and the other buttons
            // stay usable for a despawned villager.
            g.m_280137_(this.f_96547_, "NPC is no longer available", this.f_96543_ / 2, this.panelY + 28, 0xFFFF7777);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }

        int left = this.panelX + 18;
        int top = this.panelY + 14;
        // The right column starts 12 past the panel's centre.
        int right = this.panelX + this.panelW / 2 + 12;

        String race = pretty(VillagerCharacterData.displayRace(v));
        String gender = pretty(VillagerCharacterData.get(v).getGender());
        String age = v.m_6162_() ? "Child" : "Adult";
        String occupation = VillagerCivilizationData.getJob(v).displayName();
        String task = activity(v);
        String combat = VillagerCombatData.getType(v).displayName();
        // A blank form falls back to Base Form; a blank father falls back to Unknown.
        String form = v.getPersistentData().m_128461_("dmz_active_form");
        if (form.isBlank()) form = "Base Form";
        String orders = v.getPersistentData().m_128471_("dmz_following") ? "Following player" : "Independent / staying";
        String squad = VillagerSquadData.isMember(v) ? "Squad member" : "No squad";
        String father = v.getPersistentData().m_128461_("dmz_father_name");
        if (father.isBlank()) father = "Unknown";
        BlockPos home = VillagerCivilizationData.getHome(v);

        g.m_280137_(this.f_96547_, v.m_7755_().getString(), this.f_96543_ / 2, top, 0xFFFFD24A);
        g.m_280137_(this.f_96547_, "LIVE NPC BIO", this.f_96543_ / 2, top + 14, 0xFF9BA7B7);

        // Rows are 15 apart and start 66 below top, which is 80 below the panel top, inside the
        // column panels that the frame draws at 65.
        int y = top + 66;
        line(g, left, y, "Race", race); y += 15;
        line(g, left, y, "Gender", gender); y += 15;
        line(g, left, y, "Age", age); y += 15;
        line(g, left, y, "Occupation", occupation); y += 15;
        line(g, left, y, "Current activity", task); y += 15;
        line(g, left, y, "Combat role", combat); y += 15;
        line(g, left, y, "Father", father); y += 15;
        line(g, left, y, "Best friends", NpcFriendshipData.bestFriends(v));

        int ry = top + 66;
        line(g, right, ry, "Current form", pretty(form)); ry += 15;
        line(g, right, ry, "Orders", orders); ry += 15;
        line(g, right, ry, "Squad", squad); ry += 15;
        line(g, right, ry, "Health", number(v.m_21223_()) + " / " + number(v.m_21233_())); ry += 15;
        line(g, right, ry, "Cords", home.m_123341_() + ", " + home.m_123342_() + ", " + home.m_123343_());

        RelationshipClientState.State rel = RelationshipClientState.get(this.entityId);
        int barY = top + 174;
        int barW = this.panelW - 36;
        // The caption turns red for negative hearts and pink otherwise.
        g.m_280056_(this.f_96547_, "RELATIONSHIP: " + rel.status() + "  " + rel.hearts() + " / 1000 hearts", left, barY - 11, rel.hearts() < 0 ? 0xFFFF5A6E : 0xFFFF78C8, false);
        g.m_280509_(left, barY, left + barW, barY + 8, 0xFF07111D);
        // The bar grows from the centre: right for positive hearts, left for negative
        int mid = left + barW / 2;
        g.m_280509_(mid, barY, mid + 1, barY + 8, 0xFFFFFFFF);
        // Half the bar stands for 1000 hearts and fill is clamped; with barW 414, 250 hearts fill
        // 51 pixels, and -1500 fills the full 207 to the left.
        int filled = (int) ((barW / 2.0D) * Math.min(1.0D, Math.abs(rel.hearts()) / 1000.0D));
        if (rel.hearts() >= 0) g.m_280509_(mid, barY + 1, mid + filled, barY + 7, 0xFFFF4FA3);
        else g.m_280509_(mid - filled, barY + 1, mid, barY + 7, 0xFFFF334F);

        int descY = top + 195;
        g.m_280056_(this.f_96547_, "DESCRIPTION", left, descY, 0xFF77E9FF, false);
        // The description box is at least 70 tall, even on a short panel.
        drawTechPanel(g, left, descY + 13, this.panelW - 36, Math.max(70, this.panelH - 205), 0xFF55E9FF);

        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(description(v, race, age, occupation, task, combat, orders, squad)), this.panelW - 60);
        int textY = descY + 24;
        // Wrapped lines stop before one would pass 44 above the panel bottom, so long text is cut
        // off rather than drawn over the border.
        int maxY = this.panelY + this.panelH - 44;
        for (FormattedCharSequence line : lines) {
            if (textY + this.f_96547_.f_92710_ > maxY) break;
            g.m_280649_(this.f_96547_, line, left + 10, textY, 0xFFF1F4F8, false);
            textY += this.f_96547_.f_92710_ + 2;
        }

        // Called last so the buttons are drawn on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void line(GuiGraphics g, int x, int y, String label, String value) {
        g.m_280056_(this.f_96547_, label + ":", x, y, 0xFF9BA7B7, false);
        // The value sits 8 past its label, but never more than 105 from x.
        g.m_280056_(this.f_96547_, value, x + Math.min(105, this.f_96547_.m_92895_(label + ":") + 8), y, 0xFFF1F4F8, false);
    }

    private void drawFuturisticFrame(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xE407111D);
        g.m_280509_(x + 4, y + 4, x + w - 4, y + h - 4, 0xC9101E2C);
        g.m_280637_(x, y, w, h, 0xFF22DFFF);
        g.m_280637_(x + 2, y + 2, w - 4, h - 4, 0xAA5678FF);
        g.m_280637_(x + 5, y + 5, w - 10, h - 10, 0x5555E9FF);
        g.m_280509_(x + 16, y + 8, x + w - 16, y + 10, 0xFF35E8FF);
        g.m_280509_(x + 70, y + 10, x + w - 70, y + 12, 0x883B5CFF);
        g.m_280509_(x + w / 2 - 88, y + 5, x + w / 2 + 88, y + 34, 0xD00B1827);
        g.m_280637_(x + w / 2 - 88, y + 5, 176, 29, 0xFF77F2FF);
        g.m_280509_(x + w / 2 - 84, y + 8, x + w / 2 - 80, y + 31, 0xFFBD55FF);
        g.m_280509_(x + w / 2 + 80, y + 8, x + w / 2 + 84, y + 31, 0xFF55E9FF);
        // These two column panels sit behind the left and right text columns, with cyan and violet
        // accents.
        drawTechPanel(g, x + 13, y + 65, w / 2 - 20, 125, 0xFF55E9FF);
        drawTechPanel(g, x + w / 2 + 7, y + 65, w / 2 - 20, 125, 0xFFB75CFF);

        int cyan = 0xFF55E9FF;
        int violet = 0xFFB75CFF;
        g.m_280509_(x, y, x + 20, y + 3, cyan); g.m_280509_(x, y, x + 3, y + 20, cyan);
        g.m_280509_(x + w - 20, y, x + w, y + 3, violet); g.m_280509_(x + w - 3, y, x + w, y + 20, violet);
        g.m_280509_(x, y + h - 3, x + 20, y + h, violet); g.m_280509_(x + w - 20, y + h - 3, x + w, y + h, cyan);
        for (int i = 0; i < 5; i++) {
            int lx = x + 18 + i * 9;
            g.m_280509_(lx, y + h - 10, lx + 5, y + h - 6, (i % 2 == 0) ? cyan : violet);
        }
        // Faint horizontal lines every 12 pixels from y + 38, stopping 6 short of the bottom.
        for (int sy = y + 38; sy < y + h - 6; sy += 12) {
            g.m_280509_(x + 7, sy, x + w - 7, sy + 1, 0x1012DFFF);
        }
    }

    private void drawTechPanel(GuiGraphics g, int x, int y, int w, int h, int accent) {
        // The accent's alpha is dropped and each layer adds its own, so 0xFF55E9FF becomes
        // 0xB055E9FF for the outer border and 0x5555E9FF for the inner one.
        int ac = accent & 0x00FFFFFF;
        g.m_280509_(x, y, x + w, y + h, 0xB6091725);
        g.m_280509_(x + 3, y + 3, x + w - 3, y + h - 3, 0x74142636);
        g.m_280637_(x, y, w, h, (0xB0 << 24) | ac);
        g.m_280637_(x + 2, y + 2, w - 4, h - 4, (0x55 << 24) | ac);
        g.m_280509_(x, y, x + 4, y + h, 0xE0000000 | ac);
        g.m_280509_(x + 4, y, x + Math.min(w, 48), y + 2, 0xE0000000 | ac);
        g.m_280509_(x + w - 22, y + h - 2, x + w, y + h, 0xA0000000 | ac);
    }

    private String description(Villager v, String race, String age, String occupation, String task, String combat, String orders, String squad) {
        // Uses the values already shown in the columns, lowercasing age, activity, orders and
        // squad so they read mid-sentence.
        return v.m_7755_().getString() + " is a " + age.toLowerCase() + " " + race + " whose occupation is " + occupation + ". They are currently " + task.toLowerCase() + ". Their combat role is " + combat + ", their current orders are " + orders.toLowerCase() + ", and they are listed as " + squad.toLowerCase() + ". This biography updates live as their work, orders, form, health, and squad status change.";
    }

    private String activity(Villager v) {
        // A stored task string wins; otherwise it checks, in this order, m_5803_ for Sleeping, a
        // non-null m_5448_ for Fighting, the dmz_flying flag for Flying, and falls back to Idle.
        String task = v.getPersistentData().m_128461_("dmz_current_task");
        if (!task.isBlank()) return pretty(task);
        if (v.m_5803_()) return "Sleeping";
        if (v.m_5448_() != null) return "Fighting";
        if (v.getPersistentData().m_128471_("dmz_flying")) return "Flying";
        return "Idle";
    }

    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        // Returns null when there is no client world or the id belongs to a non-villager.
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(this.entityId);
        return e instanceof Villager villager ? villager : null;
    }

    private void send(String action) {
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(this.entityId, action, -1));
    }

    private static String pretty(String value) {
        // Null or blank gives Unknown; otherwise underscores and hyphens become spaces and only
        // the first character is capitalised, so guard_duty becomes Guard duty.
        if (value == null || value.isBlank()) return "Unknown";
        String text = value.replace('_', ' ').replace('-', ' ');
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static String number(double value) {
        // Whole values print with no decimals and others with one, using Locale.ROOT, so 20.0
        // gives 20 and 13.5 gives 13.5.
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
    }

    private boolean canFatherRenameChild(Villager v) {
        // True only when the UUID stored under dmz_father_uuid equals the m_20148_ value of
        // f_91074_; a villager without that key never gets the NAME CHILD button.
        return v != null
                && this.f_96541_ != null
                && this.f_96541_.f_91074_ != null
                && v.getPersistentData().m_128403_("dmz_father_uuid")
                && this.f_96541_.f_91074_.m_20148_().equals(v.getPersistentData().m_128342_("dmz_father_uuid"));
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
