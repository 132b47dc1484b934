package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * Derives the stored job, home and order from flags in the villager's persistent data.
 */
public final class VillagerCivilizationAI {
    /** Keeps job, home and order in step with the villager's roles and orders; writes, and syncs, only on change. */
    public static void tick(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // Village roles (set by VillageJudgeEvents) come first; a lone leader is also the judge and stays LEADER.
        VillagerJob job = data.m_128471_("dmz_village_leader") ? VillagerJob.LEADER
                : data.m_128471_("dmz_village_judge") ? VillagerJob.JUDGE
                : data.m_128471_("dmz_village_guard") ? VillagerJob.GUARD
                // The vanilla profession's name ("farmer"); "none", "nitwit" and unknown names parse to CIVILIAN.
                : VillagerJob.parse(String.valueOf(villager.m_7141_().m_35571_()));
        // When both flags are set, following wins over the day off.
        VillagerCivilizationData.Order order = data.m_128471_("dmz_following") ? VillagerCivilizationData.Order.FOLLOWING
                : data.m_128471_("dmz_day_off") ? VillagerCivilizationData.Order.DAY_OFF : VillagerCivilizationData.Order.NONE;
        // With nothing changed and a home already stored, it returns before writing, so no sync
        // goes out on a quiet tick.
        if (data.m_128461_("dmz_job").equals(job.name()) && data.m_128441_("dmz_home") && data.m_128461_("dmz_order").equals(order.name())) return;
        data.m_128359_("dmz_job", job.name());
        // The home is where the villager stood on its first tick, kept from then on.
        if (!data.m_128441_("dmz_home")) data.m_128356_("dmz_home", villager.m_20183_().m_121878_());
        data.m_128359_("dmz_order", order.name());
        // One sync carries all three keys, sent only after all of them are written.
        VillagerReplacerClientSync.send(villager);
    }

    private VillagerCivilizationAI() {}
}
