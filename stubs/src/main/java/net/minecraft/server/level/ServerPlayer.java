// Stand-in for Minecraft 1.20.1's ServerPlayer (host not available here): records the messages that reach it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Stand-in: every chat line and overlay (prefixed "[overlay] ") sent to this player, in order. */
    public final List<String> received = new ArrayList<>();

    /**
     * The server argument is not kept here; vanilla stores it.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) { super(level, profile); }

    /** Stand-in only: brings a dead player back where it is, at full health (the host posts PlayerRespawnEvent). */
    public void standInRespawn() {
        m_21153_(m_21233_());
        m_20334_(0, 0, 0);
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    public void m_5661_(Component message, boolean overlay) { received.add((overlay ? "[overlay] " : "") + message.getString()); }
    public void m_213846_(Component message) { received.add(message.getString()); }
}
