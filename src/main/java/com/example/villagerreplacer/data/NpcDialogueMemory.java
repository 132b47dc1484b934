/*
 * Stores each villager's recent chat turns separately for each player. Each turn is a compound
 * holding Role and Text, kept in a list keyed by the player's UUID string under one root tag.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.npc.Villager;

public final class NpcDialogueMemory {
    private static final String ROOT = "dmz_ai_conversations";

    public record Message(String role, String text) {}

    public static List<Message> get(Villager npc, UUID player) {
        List<Message> out = new ArrayList<>();
        CompoundTag root = npc.getPersistentData().m_128469_(ROOT);
        ListTag list = root.m_128437_(player.toString(), 10);
        for (Tag value : list) {
            CompoundTag entry = (CompoundTag) value;
            out.add(new Message(entry.m_128461_("Role"), entry.m_128461_("Text")));
        }
        return out;
    }

    public static void add(Villager npc, UUID player, String role, String text) {
        CompoundTag root = npc.getPersistentData().m_128469_(ROOT);
        ListTag list = root.m_128437_(player.toString(), 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Role", role);
        entry.m_128359_("Text", text);
        list.add(entry);
        // The cap is memoryMessages but never below four. With the default 12, a thirteenth
        // message drops the oldest, and a setting of 0 still keeps four.
        int max = Math.max(4, NpcDialogueConfig.get().memoryMessages);
        while (list.size() > max) list.remove(0);
        // Writing the list and the root back makes sure newly created ones are stored in the
        // villager's data.
        root.m_128365_(player.toString(), list);
        npc.getPersistentData().m_128365_(ROOT, root);
    }

    private NpcDialogueMemory() {}
}
