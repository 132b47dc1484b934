/*
 * Keeps a player's most recent recorded crimes as string tags in the player's persistent data and
 * joins them into one summary line.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

public final class NpcCrimeData {
    public static final String KEY = "dmz_recorded_crimes";

    public static void add(ServerPlayer player, String crime) {
        ListTag list = player.getPersistentData().m_128437_(KEY, 8);
        list.add(StringTag.m_129297_(crime));
        while (list.size() > 8) list.remove(0);
        player.getPersistentData().m_128365_(KEY, list);
    }

    public static String summary(ServerPlayer player) {
        ListTag list = player.getPersistentData().m_128437_(KEY, 8);
        // If nothing is recorded, a generic charge is returned instead of an empty string.
        if (list.isEmpty()) return "threatening the peace of this village";
        List<String> text = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) text.add(list.m_128778_(i));
        return String.join(", ", text);
    }

    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(KEY);
    }

    private NpcCrimeData() {}
}
