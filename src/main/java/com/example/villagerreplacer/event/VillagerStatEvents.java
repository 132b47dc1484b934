package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerStatsData;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;

/** Applies a villager's stats to the villager itself. */
public final class VillagerStatEvents {
    private VillagerStatEvents() {}

    /**
     * Max health is 20 plus half the vitality (a 900-vitality judge gets 470); health is kept within
     * the new maximum.
     */
    public static void refresh(Villager villager) {
        AttributeInstance maxHealth = villager.m_21051_(Attributes.f_22276_);
        // Without a max-health attribute, neither the maximum nor current health is touched.
        if (maxHealth == null) return;
        maxHealth.m_22100_(20.0D + VillagerStatsData.get(villager).vitality() * 0.5D);
        // This only lowers health to a reduced maximum; health is never raised here.
        villager.m_21153_(Math.min(villager.m_21223_(), villager.m_21233_()));
    }
}
