/*
 * Helper for chat tests. It places villagers by offset from the player and stores their combat
 * type and personality in persistent data. It then measures what the client was told by how much
 * its chat log grew while NpcChatRequestPacket requests were handled.
 */
package com.example.villagerreplacer;

import com.example.villagerreplacer.data.NpcPersonalityData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import standin.ClientInput;
import standin.Host;

/** A fresh world with the client's player at (48,64,48); villagers talked to through the chat packet. */
final class NpcTalk {
    final Host host = Host.start();
    final ServerPlayer player = host.spawnPlayer("Player", 48, 64, 48);

    /**
     * Offsets are from the player's spot; the combat type and personality name are written before
     * one tick so the client side sees them.
     */
    Villager villager(double dx, double dz, VillagerCombatType type, NpcPersonalityData.Type personality, boolean baby) {
        Villager v = baby ? host.spawnBaby(48 + dx, 64, 48 + dz) : host.spawnVillager(48 + dx, 64, 48 + dz);
        VillagerCombatData.setType(v, type);
        v.getPersistentData().m_128359_(NpcPersonalityData.KEY, personality.name());
        host.tick();
        return v;
    }

    /**
     * An adult directly east that names this player as father through dmz_father_uuid.
     */
    Villager owned(double dx, VillagerCombatType type, NpcPersonalityData.Type personality) {
        Villager v = villager(dx, 0, type, personality, false);
        v.getPersistentData().m_128362_("dmz_father_uuid", player.m_20148_());
        return v;
    }

    /** The reply lines the client got for this line, "" when none came at once. */
    String say(Villager v, String text) { return say(v, text, 1); }

    /**
     * Remembers the log size so only lines from this call are returned. All copies are sent before
     * any tick, and two ticks pass before the log is read, so "at once" means within those two
     * ticks.
     */
    String say(Villager v, String text, int times) {
        int n = ClientInput.chatLog().size();
        for (int i = 0; i < times; i++) NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), text));
        host.tick();
        host.tick();
        List<String> log = ClientInput.chatLog();
        return String.join("\n", log.subList(n, log.size()));
    }

    /**
     * Persistent data of the client-side entity with the same id, for checking what reached the
     * client.
     */
    static CompoundTag client(Villager v) { return Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_()).getPersistentData(); }
}
