package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

/** The bio screen's name for {@link VillagerCharacterData#isSquadMember}. */
public final class VillagerSquadData {
    private VillagerSquadData() {}

    /**
     * Only delegates. Membership is stored and decided in VillagerCharacterData.
     */
    public static boolean isMember(Villager villager) { return VillagerCharacterData.isSquadMember(villager); }
}
