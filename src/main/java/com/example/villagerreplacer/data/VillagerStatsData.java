package com.example.villagerreplacer.data;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/** The villager's seventeen DMZ stats, each under "dmz_stat_" + its key (the keys the sync payload sends). */
public final class VillagerStatsData {
    /**
     * Index i here is component i of Values and of array(). Reordering any of them makes stored
     * stats load into the wrong fields.
     */
    private static final String[] KEYS = {"strength", "strike_power", "resistance", "vitality", "ki_power", "energy",
            "speed", "dexterity", "accuracy", "evasion", "crit", "crit_damage", "willpower", "flight", "ki_control",
            "ki_damage", "ki_defense"};
    private static final String INITIALIZED = "dmz_stats_initialized";

    public record Values(int strength, int strikePower, int resistance, int vitality, int kiPower, int energy,
                         int speed, int dexterity, int accuracy, int evasion, int crit, int critDamage, int willpower,
                         int flight, int kiControl, int kiDamage, int kiDefense) {
        private int[] array() {
            return new int[]{strength, strikePower, resistance, vitality, kiPower, energy, speed, dexterity, accuracy,
                    evasion, crit, critDamage, willpower, flight, kiControl, kiDamage, kiDefense};
        }

        /**
         * Expects seventeen entries in KEYS order.
         */
        private static Values of(int[] v) {
            return new Values(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13],
                    v[14], v[15], v[16]);
        }
    }

    private VillagerStatsData() {}

    /** Stats never stored read as 0. */
    public static Values get(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        int[] v = new int[KEYS.length];
        for (int i = 0; i < v.length; i++) v[i] = tag.m_128451_("dmz_stat_" + KEYS[i]);
        return Values.of(v);
    }

    /** Also marks the villager initialized, so no later roll overwrites these stats. */
    public static void set(Villager villager, Values values) {
        CompoundTag tag = villager.getPersistentData();
        int[] v = values.array();
        for (int i = 0; i < v.length; i++) tag.m_128405_("dmz_stat_" + KEYS[i], v[i]);
        tag.m_128379_(INITIALIZED, true);
    }

    /** Once per villager: every stat from 5 to 20, seeded from the UUID so a villager always rolls the same. */
    public static void initializeRandom(Villager villager) {
        // Returns before any roll, so stats written by set() or by an earlier roll are kept.
        if (villager.getPersistentData().m_128471_(INITIALIZED)) return;
        // Both UUID halves and a fixed constant form the seed. Changing the constant changes
        // future rolls but not stats already stored.
        Random random = new Random(villager.m_20148_().getMostSignificantBits() ^ villager.m_20148_().getLeastSignificantBits() ^ 0x57a75L);
        int[] v = new int[KEYS.length];
        // nextInt(16) gives 0 to 15, so each stat is 5 to 20 inclusive.
        for (int i = 0; i < v.length; i++) v[i] = 5 + random.nextInt(16);
        set(villager, Values.of(v));
    }
}
