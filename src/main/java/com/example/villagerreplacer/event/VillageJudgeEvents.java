/*
 * Assigns village roles and keeps followers near their leader. Every 200 ticks, adult villagers
 * inside villages are grouped into 96-block cells and each cell is sorted by UUID: the first
 * becomes leader, the second judge, and the third and fourth guards, and the judge and guards
 * store the leader's UUID. The judge gets the god form, the WARRIOR combat type and, only once,
 * high stats. The follow handler reads the stored leader UUID to move each villager toward its
 * leader.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageJudgeEvents {
    private VillageJudgeEvents() {}

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level) || level.m_46467_() % 200L != 0L) return;
        Map<Long, List<Villager>> villages = new HashMap<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Villager v && !v.m_6162_() && level.m_8802_(v.m_20183_())) {
                // Groups villagers by 96-block cells, packing cell x and z into one key.
                long key = ((long) Math.floorDiv(v.m_20183_().m_123341_(), 96)) << 32 ^ Math.floorDiv(v.m_20183_().m_123343_(), 96) & 0xffffffffL;
                // Example: a villager at x = -10, z = 200 falls in cell (-1, 2), so its key is (-1
                // << 32) ^ 2.
                villages.computeIfAbsent(key, k -> new ArrayList<>()).add(v);
            }
        }
        for (List<Villager> group : villages.values()) {
            // Sorting by UUID keeps roles stable between passes while a cell's members stay the
            // same; a newcomer with a lower UUID shifts every role after it.
            group.sort(Comparator.comparing(Entity::m_20148_));
            Villager leader = group.get(0);
            // A lone villager is both leader and judge.
            Villager judge = group.size() > 1 ? group.get(1) : leader;
            for (int i = 0; i < group.size(); i++) {
                Villager v = group.get(i);
                // The leader counts as official only when it is also the judge, so a leader
                // normally stores no leader id and follow skips it.
                boolean official = v == judge || i == 2 || i == 3;
                v.getPersistentData().m_128379_("dmz_village_leader", v == leader);
                v.getPersistentData().m_128379_("dmz_village_judge", v == judge);
                v.getPersistentData().m_128379_("dmz_village_guard", i == 2 || i == 3);
                if (official) v.getPersistentData().m_128362_("dmz_village_leader_id", leader.m_20148_());
                else v.getPersistentData().m_128473_("dmz_village_leader_id");
            }
            leader.m_20340_(true);
            judge.m_20340_(true);
            VillagerTrainingData.addForm(judge, "", "god");
            judge.getPersistentData().m_128359_("dmz_judge_form", "god");
            VillagerCombatData.setType(judge, VillagerCombatType.WARRIOR);
            makeJudgeStrong(judge);
            // Guards are typed only at indices 2 and 3, and only where the cell has that many
            // villagers.
            for (int i = 2; i < Math.min(4, group.size()); i++) VillagerCombatData.setType(group.get(i), VillagerCombatType.GUARD);
        }
    }

    @SubscribeEvent
    public static void follow(LivingEvent.LivingTickEvent e) {
        // Each villager acts once every 40 ticks, at a phase set by its entity id, which spreads
        // the work: id 83 acts when its tick count modulo 40 is 3.
        if (!(e.getEntity() instanceof Villager follower) || follower.m_9236_().f_46443_ || follower.f_19797_ % 40 != Math.floorMod(follower.m_19879_(), 40)) return;
        if (!follower.getPersistentData().m_128403_("dmz_village_leader_id") || follower.getPersistentData().m_128471_("dmz_village_leader")) return;
        if (!(follower.m_9236_() instanceof ServerLevel level)) return;
        Entity found = level.m_8791_(follower.getPersistentData().m_128342_("dmz_village_leader_id"));
        if (!(found instanceof Villager leader)) return;
        double distance = follower.m_20280_(leader);
        boolean leaderMoving = leader.m_20184_().m_165925_() > 0.0025;
        // Distances are squared. Past 12 blocks the follower walks to a leader that is moving;
        // past 20 blocks it walks even to a still leader, and faster. Within 8 blocks, with no
        // target and no task, it stops, and in between it keeps what it is doing.
        if (follower.m_5448_() == null && distance > 144 && (leaderMoving || distance > 400)) follower.m_21573_().m_5624_(leader, distance > 400 ? 1.2 : 0.9);
        else if (distance < 64 && follower.m_5448_() == null && follower.getPersistentData().m_128461_("dmz_current_task").isBlank()) follower.m_21573_().m_26573_();
    }

    private static void makeJudgeStrong(Villager judge) {
        // The flag makes this run once per judge, so later passes neither reset its stats nor heal
        // it again.
        if (judge.getPersistentData().m_128471_("dmz_judge_empowered")) return;
        VillagerStatsData.set(judge, new VillagerStatsData.Values(900,900,900,900,900,900,500,500,500,500,300,900,900,500,900,900,900));
        VillagerStatEvents.refresh(judge);
        // Health is set to max only after the refresh, so it matches the new stats.
        judge.m_21153_(judge.m_21233_());
        judge.getPersistentData().m_128379_("dmz_judge_empowered", true);
    }
}
