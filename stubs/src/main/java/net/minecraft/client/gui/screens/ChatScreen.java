// Stand-in for Minecraft's ChatScreen (Minecraft not available here); only what the mod calls.
// Enter sends the typed line like Forge's client does: ClientChatEvent on the FORGE bus, then, unless canceled
// or emptied, the line goes to the server through the stand-in hook standin.ClientInput.serverChat; the screen closes.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.common.MinecraftForge;
import standin.ClientInput;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.m_237113_("Chat screen"));
        this.initial = initial;
    }

    @Override protected void m_7856_() {
        input = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237113_("chat"));
        input.m_94199_(256);
        input.m_94144_(initial);
        m_142416_(input);
        m_264313_(input);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 257 && keyCode != 335) return super.m_7933_(keyCode, scanCode, modifiers);
        String message = input.m_94155_().trim();
        if (!message.isEmpty()) {
            ClientChatEvent event = new ClientChatEvent(message);
            // A line starting with / goes out as chat here; Forge's client sends it as a command.
            if (!MinecraftForge.EVENT_BUS.post(event) && !event.getMessage().isEmpty() && ClientInput.serverChat != null) ClientInput.serverChat.accept(event.getMessage());
        }
        if (f_96541_.f_91080_ == this) f_96541_.m_91152_(null);
        return true;
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280488_(f_96547_, "Chat: " + input.m_94155_(), 4, f_96544_ - 12, 0xFFFFFFFF);
    }

}
