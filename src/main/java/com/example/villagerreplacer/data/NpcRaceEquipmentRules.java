package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

/** What each race may wear and whether it has hair. */
public final class NpcRaceEquipmentRules {
    private NpcRaceEquipmentRules() {}

    /** Bio-androids and frost demons wear no clothing. */
    public static boolean canWearClothing(String race) {
        String r = VillagerCharacterData.normalizeRace(race);
        // Compared after normalizing, so "Bio Android" or "FROST-DEMON" match too.
        return !r.equals("bioandroid") && !r.equals("frostdemon");
    }

    /** The item itself is checked by the caller; here only whether the villager's race wears clothing. */
    public static boolean isAllowedClothing(Villager villager, String itemId) {
        return canWearClothing(VillagerCharacterData.displayRace(villager));
    }

    /** Humans and saiyans have hair, and female majins. */
    public static boolean canUseHair(String race, String gender) {
        String r = VillagerCharacterData.normalizeRace(race);
        // && binds tighter than ||, so only majins need "female".
        return r.equals("human") || r.equals("saiyan") || r.equals("majin") && "female".equalsIgnoreCase(gender);
    }
}
