/*
 * Gives each villager a stored personality and uses it to decide, by chance, whether the villager
 * follows a player's command.
 */
package com.example.villagerreplacer.data;

import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public final class NpcPersonalityData {
    public static final String KEY = "dmz_personality";

    public enum Type { STUBBORN, GULLIBLE, LOYAL, CAUTIOUS }

    public static Type get(Villager npc) {
        String saved = npc.getPersistentData().m_128461_(KEY);
        if (!saved.isBlank()) {
            try { return Type.valueOf(saved); } catch (IllegalArgumentException ignored) {}
        }
        // No valid saved value: derive a stable personality from the UUID and store it
        long seed = npc.m_20148_().getMostSignificantBits() ^ Long.rotateLeft(npc.m_20148_().getLeastSignificantBits(), 11);
        // The roll splits 0 to 99 into 45 STUBBORN, 25 GULLIBLE, 15 LOYAL and 15 CAUTIOUS. The
        // same UUID always produces the same seed, so it always gets the same roll.
        int roll = new Random(seed ^ 0xBEEFL).nextInt(100);
        Type type = roll < 45 ? Type.STUBBORN : roll < 70 ? Type.GULLIBLE : roll < 85 ? Type.LOYAL : Type.CAUTIOUS;
        npc.getPersistentData().m_128359_(KEY, type.name());
        return type;
    }

    public static boolean obeys(Villager npc, ServerPlayer player, boolean dangerous) {
        // The recorded father and squad members are always obeyed, before any personality roll.
        if (npc.getPersistentData().m_128403_("dmz_father_uuid") && player.m_20148_().equals(npc.getPersistentData().m_128342_("dmz_father_uuid"))) return true;
        if (VillagerCharacterData.isSquadMemberOf(npc, player.m_20148_())) return true;
        int chance = switch (get(npc)) {
            case LOYAL -> dangerous ? 70 : 82;
            case GULLIBLE -> dangerous ? 65 : 92;
            case CAUTIOUS -> dangerous ? 20 : 50;
            case STUBBORN -> dangerous ? 10 : 25;
        };
        // The villager obeys when its random draw is below the chance. A STUBBORN villager given a
        // dangerous command needs a draw under 10.
        return npc.m_217043_().m_188503_(100) < chance;
    }

    private NpcPersonalityData() {}
}
