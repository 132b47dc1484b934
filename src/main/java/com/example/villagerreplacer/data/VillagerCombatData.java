/*
 * Gives each villager a combat type, stored by enum name in persistent data, plus a flag that
 * makes random assignment happen at most once. initializeRandomType returns true only when it
 * actually rolls a type. setType also sets the flag, so a type chosen by hand or through cycle
 * blocks any later random roll. getType falls back to NONE for a null villager, a blank value or
 * an unknown value.
 */
package com.example.villagerreplacer.data;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerCombatData {
    public static final String TYPE = "dmz_combat_type";
    private static final String INITIALIZED = "dmz_combat_type_initialized";

    private VillagerCombatData() {}

    public static boolean initializeRandomType(Villager villager) {
        if (villager == null) return false;
        CompoundTag tag = villager.getPersistentData();
        if (tag.m_128471_(INITIALIZED)) return false;
        // A type that is already recorded, for example one set by hand, is kept; the villager is
        // only marked as initialized.
        if (tag.m_128441_(TYPE) && !tag.m_128461_(TYPE).isBlank()) { tag.m_128379_(INITIALIZED, true); return false; }
        // Seeded from the UUID so the same villager always rolls the same type
        long seed = villager.m_20148_().getMostSignificantBits() ^ villager.m_20148_().getLeastSignificantBits();
        // The constant is mixed into the seed before rolling 0–99, which this chain splits as
        // follows: 0–39 NONE (40%), 40–69 WARRIOR (30%), 70–84 GUARD (15%), 85–91 SUPPORT (7%),
        // 92–99 THUG (8%).
        int roll = new Random(seed ^ 0x6d5a4b17L).nextInt(100);
        VillagerCombatType type = roll < 40 ? VillagerCombatType.NONE
                : roll < 70 ? VillagerCombatType.WARRIOR
                : roll < 85 ? VillagerCombatType.GUARD
                : roll < 92 ? VillagerCombatType.SUPPORT
                : VillagerCombatType.THUG;
        setType(villager, type);
        tag.m_128379_(INITIALIZED, true);
        return true;
    }

    public static VillagerCombatType getType(Villager villager) {
        if (villager == null) return VillagerCombatType.NONE;
        String value = villager.getPersistentData().m_128461_(TYPE);
        if (value.isBlank()) return VillagerCombatType.NONE;
        // A stored string that matches no constant name, including a change in case, falls back to
        // NONE.
        try { return VillagerCombatType.valueOf(value); }
        catch (IllegalArgumentException ignored) { return VillagerCombatType.NONE; }
    }

    public static void setType(Villager villager, VillagerCombatType type) {
        if (villager == null) return;
        villager.getPersistentData().m_128359_(TYPE, (type == null ? VillagerCombatType.NONE : type).name());
        villager.getPersistentData().m_128379_(INITIALIZED, true);
    }

    /**
     * Moves to the next constant in declaration order, so THUG wraps around to NONE.
     */
    public static void cycle(Villager villager) { setType(villager, getType(villager).next()); }
}
