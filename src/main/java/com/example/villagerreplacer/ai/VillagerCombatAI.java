package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

/**
 * Villager melee: one strike goal per villager object, plus a cooldown kept in persistent data.
 */
public final class VillagerCombatAI {
    private static final String COOLDOWN = "dmz_melee_cooldown";
    /** Goals live on the entity object, not in its saved data, so a reloaded villager installs again. */
    private static final Set<Villager> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());

    public static void install(Villager villager) {
        // The set is weak, so an unloaded villager drops out on its own; a second add returns
        // false, which keeps one goal per villager.
        if (INSTALLED.add(villager)) villager.f_21345_.m_25352_(1, new StrikeGoal(villager));
    }

    /**
     * Only a positive value counts down, one per call, so 20 after a strike means 20 calls before
     * the next strike.
     */
    public static void tickCooldown(Villager villager) {
        int cooldown = villager.getPersistentData().m_128451_(COOLDOWN);
        if (cooldown > 0) villager.getPersistentData().m_128405_(COOLDOWN, cooldown - 1);
    }

    /** A spoken threat: an adult takes the speaker as its target; a baby does not fight. */
    public static void reactToThreat(Villager villager, LivingEntity threat, boolean family) {
        if (villager.m_6162_()) return;
        // The goal is installed before the target is set, so something is there to act on it.
        install(villager);
        villager.m_6710_(threat);
        villager.getPersistentData().m_128359_("dmz_current_task", family ? "Defending family" : "Responding to a threat");
    }

    /** Walks to the current target and strikes it within 2.5 blocks, harder with more strength. */
    private static final class StrikeGoal extends Goal {
        private final Villager villager;
        private int repath;

        StrikeGoal(Villager villager) {
            this.villager = villager;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = villager.m_5448_();
            // A target that died, left the level or got more than 32 blocks away is given up.
            return target != null && target.m_6084_() && !villager.m_6162_() && target.m_9236_() == villager.m_9236_() && villager.m_20280_(target) <= 1024.0;
        }

        @Override
        public void m_8056_() { repath = 0; }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity target = villager.m_5448_();
            if (target == null) return;
            villager.m_21563_().m_24960_(target, 30.0F, 30.0F);
            double distance = villager.m_20280_(target);
            // Distances are squared: beyond 4.0 (2 blocks) it walks; closer, it stops instead of
            // pushing into the target.
            if (distance > 4.0) {
                // The goal's start sets repath to 0, so the first tick paths at once (0 - 1 = -1 ≤
                // 0), then every 10 ticks.
                if (--repath <= 0) { repath = 10; villager.m_21573_().m_5624_(target, 1.2); }
            } else villager.m_21573_().m_26573_();
            CompoundTag data = villager.getPersistentData();
            // 6.25 is 2.5 blocks squared, so between 2 and 2.5 blocks it walks and strikes on the
            // same tick.
            if (distance > 6.25 || data.m_128451_(COOLDOWN) > 0) return;
            villager.m_6674_(InteractionHand.MAIN_HAND);
            // The stored flag flips on every strike, and the animation below follows it,
            // alternating hands.
            boolean left = !data.m_128471_("dmz_punch_left");
            data.m_128379_("dmz_punch_left", left);
            // The animation goes to clients tracking the villager, sent before the damage.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                    new VillagerMeleeAnimationPacket(villager.m_19879_(), left ? "combat.one_handed_punch_left" : "combat.one_handed_punch_right", 1.0F, 12));
            // 2 damage plus 1 per 10 strength: strength 10 hits for 3, the judge's 900 for 92.
            target.m_6469_(villager.m_9236_().m_269111_().m_269333_(villager), 2.0F + VillagerStatsData.get(villager).strength() / 10.0F);
            // 20 calls of tickCooldown must pass before the next strike.
            data.m_128405_(COOLDOWN, 20);
        }

        @Override
        public void m_8041_() {
            villager.m_21573_().m_26573_();
            // Only a target this goal would give up is cleared; a live one in range keeps its
            // target when the goal is stopped for another reason.
            if (villager.m_5448_() != null && !m_8036_()) villager.m_6710_(null);
            // Fight tasks end with the fight; other parts' tasks stay.
            String task = villager.getPersistentData().m_128461_("dmz_current_task");
            if (villager.m_5448_() == null && (task.startsWith("Defending ") || task.equals("Responding to a threat") || task.equals("Subduing prisoner")))
                villager.getPersistentData().m_128359_("dmz_current_task", "Idle");
        }
    }

    private VillagerCombatAI() {}
}
