package com.example.villagerreplacer.data;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** Training points: the villager's own under "dmz_training_points", pooled with the teaching player's DMZ points. */
public final class VillagerTPData {
    private static final String KEY = "dmz_training_points";

    private VillagerTPData() {}

    public static int get(Villager villager) { return villager.getPersistentData().m_128451_(KEY); }

    public static int getEffective(Villager villager, Player player) { return get(villager) + playerPoints(player); }

    /** False when the pool is short (nothing is spent); else the villager's points go first, the player's pay the rest. */
    public static boolean spendEffective(Villager villager, Player player, int cost) {
        // The pooled check comes before any write, so a short pool leaves both balances untouched.
        if (getEffective(villager, player) < cost) return false;
        int own = get(villager);
        // Example: own 3, cost 10 leaves the villager at 0 and takes 7 from the player.
        int fromOwn = Math.min(own, cost);
        villager.getPersistentData().m_128405_(KEY, own - fromOwn);
        // Reached only when the player's share was needed. The pool check then proves the player
        // has points, so stats(player) is not null here.
        if (cost > fromOwn) stats(player).getResources().setTrainingPoints(playerPoints(player) - (cost - fromOwn));
        return true;
    }

    private static StatsData stats(Player player) {
        // Null without the capability, which playerPoints reads as 0 points.
        return player.getCapability(StatsCapability.INSTANCE).orElse(null);
    }

    private static int playerPoints(Player player) {
        StatsData stats = stats(player);
        return stats == null ? 0 : stats.getResources().getTrainingPoints();
    }
}
