/*
 * Tracks how much one villager likes other villagers. Each friend is a compound in the villager's
 * persistent data, keyed by UUID, holding a name, points capped at 100 and the time of the last
 * talk.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.npc.Villager;

public final class NpcFriendshipData {
    public static final String KEY = "dmz_npc_friendships";

    /**
     * Status tiers start at 50, 25 and 10 points, so 30 points reads Close Friend.
     */
    public record Friend(UUID id, String name, int points, long lastTalk) {
        public String status() {
            if (points >= 50) return "Best Friend";
            if (points >= 25) return "Close Friend";
            if (points >= 10) return "Friend";
            return "Acquaintance";
        }
    }

    public static void add(Villager owner, Villager other, int amount) {
        ListTag list = owner.getPersistentData().m_128437_(KEY, 10);
        CompoundTag found = null;
        for (Tag value : list) {
            CompoundTag entry = (CompoundTag) value;
            if (entry.m_128403_("Id") && other.m_20148_().equals(entry.m_128342_("Id"))) {
                found = entry;
                break;
            }
        }
        if (found == null) {
            found = new CompoundTag();
            found.m_128362_("Id", other.m_20148_());
            list.add(found);
        }
        // The name is refreshed on every call, so a renamed villager shows its current name.
        found.m_128359_("Name", other.m_7755_().getString());
        // Each call adds at least one point, so an amount of 0 or less still adds 1. The total
        // stops at 100: 98 plus 5 stores 100.
        found.m_128405_("Points", Math.min(100, found.m_128451_("Points") + Math.max(1, amount)));
        found.m_128356_("LastTalk", owner.m_9236_().m_46467_());
        owner.getPersistentData().m_128365_(KEY, list);
    }

    public static List<Friend> all(Villager owner) {
        List<Friend> out = new ArrayList<>();
        ListTag list = owner.getPersistentData().m_128437_(KEY, 10);
        for (Tag value : list) {
            CompoundTag entry = (CompoundTag) value;
            if (entry.m_128403_("Id")) out.add(new Friend(entry.m_128342_("Id"), entry.m_128461_("Name"), entry.m_128451_("Points"), entry.m_128454_("LastTalk")));
        }
        // Higher points come first, and equal points are ordered by name.
        out.sort(Comparator.comparingInt(Friend::points).reversed().thenComparing(Friend::name));
        return out;
    }

    public static String bestFriends(Villager owner) {
        // Lists up to three Best Friends. With none, it falls back to the top entry with its
        // status, or to None yet when the list is empty.
        String names = all(owner).stream().filter(f -> f.points() >= 50).limit(3)
                .map(Friend::name).reduce((a, b) -> a + ", " + b).orElse("");
        if (!names.isBlank()) return names;
        return all(owner).stream().findFirst().map(f -> f.name() + " (" + f.status() + ")").orElse("None yet");
    }

    private NpcFriendshipData() {}
}
