package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/** Job, orders, kingdom and home, as VillagerCivilizationAI keeps them in persistent data. */
public final class VillagerCivilizationData {
    /** What the villager is doing on orders, under "dmz_order". */
    public enum Order { NONE, FOLLOWING, DAY_OFF }

    private VillagerCivilizationData() {}

    public static VillagerJob getJob(Villager villager) { return VillagerJob.parse(villager.getPersistentData().m_128461_("dmz_job")); }

    /** A blank or unknown stored name is NONE. */
    public static Order order(Villager villager) {
        // valueOf matches case exactly, so a lower-case name such as "following" also reads as
        // NONE.
        try { return Order.valueOf(villager.getPersistentData().m_128461_("dmz_order")); }
        catch (IllegalArgumentException ignored) { return Order.NONE; }
    }

    /** Null when none is stored (nothing sets one today). */
    public static UUID kingdom(Villager villager) { return uuid(villager, "dmz_kingdom"); }

    public static UUID king(Villager villager) { return uuid(villager, "dmz_king"); }

    /** The stored home ("dmz_home", a packed BlockPos), else where the villager stands. */
    public static BlockPos getHome(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        // Without a stored home the answer follows the villager's current block, so it can differ
        // from call to call.
        return tag.m_128441_("dmz_home") ? BlockPos.m_122022_(tag.m_128454_("dmz_home")) : villager.m_20183_();
    }

    private static UUID uuid(Villager villager, String key) {
        CompoundTag tag = villager.getPersistentData();
        return tag.m_128403_(key) ? tag.m_128342_(key) : null;
    }
}
