// Stand-in for Minecraft's Minecraft (the client; Minecraft not available here); only what the mod calls plus what
// the host drives: standInReset (fresh world), standInMirror (after each server tick), standInTick (client tick).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    /** Stand-in only: the client's chat log (what the local player was shown), overlay lines prefixed "[overlay] ". */
    public final List<String> standInChat = new ArrayList<>();

    public static Minecraft m_91087_() { return INSTANCE; }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        // Always sized 427 by 240, and the old screen gets no removed() call; vanilla uses the
        // scaled window size and calls removed() first.
        if (screen != null) screen.m_6575_(this, 427, 240);
    }

    public void standInReset() {
        f_91074_ = null; f_91073_ = null; f_91080_ = null;
        standInChat.clear();
        KeyMapping.standInReset();
        EntityRenderers.standInReset();
    }

    /** Creates the client level on first use and mirrors the server's entities into it. */
    public void standInMirror(ServerLevel server, ServerPlayer localPlayer) {
        if (f_91073_ == null) f_91073_ = new ClientLevel();
        f_91073_.mirror(server, localPlayer);
    }

    public void standInTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
