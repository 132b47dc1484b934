/*
 * Runs a client chat window with one villager, identified by entity id. Send adds the player's
 * line to a local transcript, sets the waiting flag and posts the message to the server. The
 * static receive method takes the server's reply and adds it to this screen if it is open for the
 * same entity, clearing waiting; otherwise it prints the reply in the player's chat. Each tick
 * returns to the parent screen when the villager is gone or out of range. Render wraps the
 * transcript and draws only the newest lines that fit.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class NpcChatScreen extends Screen {

    /**
     * One transcript entry; player is true for the player's own lines and false for NPC replies.
     */
    private record Line(boolean player, String text) {
    }

    private final Screen parent;
    private final int entityId;
    /**
     * The transcript lives only as long as this screen object.
     */
    private final List<Line> conversation = new ArrayList<>();
    private EditBox input;
    /**
     * Only changes the status text; further messages can still be sent while waiting.
     */
    private boolean waiting;
    /**
     * Panel geometry is computed in init and reused by render.
     */
    private int panelX, panelY, panelW, panelH;

    public NpcChatScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Conversation"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 650x390 and otherwise shrinks with the window, keeping 15 px side
        // and 17 px top and bottom margins.
        panelW = Math.min(650, f_96543_ - 30);
        panelH = Math.min(390, f_96544_ - 34);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        // Input sits 42 px above the panel bottom, leaving 132 px on the right for the CHAT
        // button.
        input = new EditBox(f_96547_, panelX + 18, panelY + panelH - 42, panelW - 132, 20, Component.m_237113_("Message"));
        input.m_94199_(512);
        input.m_257771_(Component.m_237113_("Type anything to the NPC..."));
        m_142416_(input);
        m_264313_(input);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CHAT"), b -> send())
                .bounds(panelX + panelW - 104, panelY + panelH - 42, 86, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_())
                .bounds(panelX + panelW - 104, panelY + 12, 86, 18).build());
    }

    private void send() {
        if (input == null) return;
        String message = input.m_94155_().trim();
        // Trimmed first, so whitespace-only input sends nothing.
        if (message.isBlank()) return;
        conversation.add(new Line(true, message));
        input.m_94144_("");
        waiting = true;
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(entityId, message));
    }

    public static void receive(int entityId, String npcName, String response) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A reply for another entity, or one arriving after this screen closed, falls through to
        // the chat line with a gold name and light purple text.
        if (minecraft.f_91080_ instanceof NpcChatScreen screen && screen.entityId == entityId) {
            screen.conversation.add(new Line(false, response));
            screen.waiting = false;
        } else if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_(npcName + ": ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(response).m_130940_(ChatFormatting.LIGHT_PURPLE)), false);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW codes for Enter and keypad Enter; they send only while the
        // input has focus, otherwise they go to the default handling.
        if ((keyCode == 257 || keyCode == 335) && input != null && input.m_93696_()) {
            send();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        Villager npc = villager();
        // The distance is squared, so 64.0 means 8 blocks; an unloaded or non-villager entity also
        // ends the conversation.
        if (f_96541_ == null || f_96541_.f_91074_ == null || npc == null
                || f_96541_.f_91074_.m_20280_(npc) > 64.0) {
            if (f_96541_ != null && f_96541_.f_91074_ != null)
                f_96541_.f_91074_.m_5661_(Component.m_237113_("You moved too far away to continue talking."), false);
            Minecraft.m_91087_().m_91152_(parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        NpcGuiTheme.section(g, panelX, panelY, panelW, panelH, 0xFF55E9FF);
        Villager npc = villager();
        String name = npc == null ? "NPC" : npc.m_7755_().getString();
        g.m_280137_(f_96547_, "CONVERSATION: " + name.toUpperCase(), f_96543_ / 2, panelY + 14, 0xFFFFD24A);
        g.m_280137_(f_96547_, waiting ? name + " is thinking..." : "Write a message and press CHAT or Enter",
                f_96543_ / 2, panelY + 31, waiting ? 0xFFFFD27A : 0xFF9BD9E8);

        // 105 px of the panel are reserved for the header and the input row.
        int available = panelH - 105;
        List<RenderedLine> rendered = new ArrayList<>();
        for (Line line : conversation) {
            int color = line.player ? 0xFF55E9FF : 0xFFFF70D7;
            String prefix = line.player ? "You: " : name + ": ";
            boolean first = true;
            // The prefix is wrapped together with the text, each entry split at panelW-54 pixels.
            for (FormattedCharSequence part : f_96547_.m_92923_(Component.m_237113_(prefix + line.text), panelW - 54)) {
                rendered.add(new RenderedLine(part, color, first));
                first = false;
            }
        }
        int lineH = f_96547_.f_92710_ + 3;
        // Only the newest lines that fit in the panel are drawn
        int start = Math.max(0, rendered.size() - Math.max(1, available / lineH));
        int y = panelY + 55;
        for (int i = start; i < rendered.size(); i++) {
            RenderedLine line = rendered.get(i);
            // The coloured bar marks only the first wrapped line of each entry.
            if (line.first) g.m_280509_(panelX + 14, y - 2, panelX + 17, y + f_96547_.f_92710_ + 1, line.color);
            g.m_280649_(f_96547_, line.text, panelX + 22, y, line.color, false);
            y += lineH;
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * One wrapped line on screen, with its entry's colour and whether it begins that entry.
     */
    private record RenderedLine(FormattedCharSequence text, int color, boolean first) {
    }

    /**
     * Resolved again on each call from the client level; null when there is no level or the entity
     * isn't a villager.
     */
    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return entity instanceof Villager villager ? villager : null;
    }

    @Override
    public void m_7379_() {
        // Closing goes back to the parent instead of leaving no screen open.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
