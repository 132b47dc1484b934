// Stand-in for Minecraft's LocalPlayer (the client's own player; Minecraft not available here); only what the mod calls.
// Messages shown to it go to the client's chat log (Minecraft.standInChat).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /**
     * Overlay text lands in the chat log; vanilla shows it above the hotbar instead.
     */
    public void m_5661_(Component message, boolean overlay) { Minecraft.m_91087_().standInChat.add((overlay ? "[overlay] " : "") + message.getString()); }
}
