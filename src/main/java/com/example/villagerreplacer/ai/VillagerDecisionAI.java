package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.network.VillagerReplacerClientSync;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public final class VillagerDecisionAI {
    private static final String TASK = "dmz_current_task";
    private static final String DAY_OFF_UNTIL = "dmz_day_off_until";

    /**
     * Needs, following the owner and the day off; only tasks this class sets, and an ambient talk, are
     * replaced or reset (the talk once the pair's talk cooldown has passed). A new task is synced.
     */
    public static void tick(ServerLevel level, Villager villager) {
        // Needs run before the task is read, so a task they set counts as this tick's task.
        VillagerNeedsAI.tick(level, villager);
        CompoundTag data = villager.getPersistentData();
        String task = data.m_128461_(TASK);
        boolean talkOver = task.startsWith("Talking with ") && level.m_46467_() >= data.m_128454_("dmz_next_ambient_talk");
        // Any other task belongs to another part and is never overwritten here, though the day-off
        // bookkeeping below still runs.
        boolean own = task.isBlank() || task.equals("Idle") || task.equals("Day off") || task.startsWith("Following ") || task.startsWith("Talking with ");
        String next = null;

        // Without a live owner, next stays null, so a following task falls back to Idle.
        Player owner = data.m_128471_("dmz_following") && data.m_128403_("dmz_follow_owner") ? level.m_46003_(data.m_128342_("dmz_follow_owner")) : null;
        if (owner != null && owner.m_6084_()) {
            next = "Following " + owner.m_7755_().getString();
            // A fight, a meal or sleep comes first; otherwise it walks up when more than 3 blocks away
            // (re-pathing every 10 ticks) and stops within 2.
            if (villager.m_5448_() == null && !villager.m_5803_() && !data.m_128441_("dmz_eating_until")) {
                double distance = villager.m_20280_(owner);
                // Squared: 9.0 is 3 blocks and 4.0 is 2; past 144.0 (12 blocks) it walks at 1.2
                // instead of 1.0.
                if (distance > 9.0 && villager.f_19797_ % 10 == 0) villager.m_21573_().m_5624_(owner, distance > 144.0 ? 1.2 : 1.0);
                else if (distance < 4.0) villager.m_21573_().m_26573_();
            }
        }

        if (data.m_128471_("dmz_day_off")) {
            long now = level.m_46468_();
            // The day off ends at the next nightfall (day time 12500), counted from when it is first seen.
            if (!data.m_128441_(DAY_OFF_UNTIL)) {
                // floorMod keeps the time of day in 0..23999 even for negative times. Now 30000
                // gives time 6000, so the day off ends at 36500. Now 13000, already past 12500,
                // also ends at 36500, the next nightfall.
                long time = Math.floorMod(now, 24_000L);
                data.m_128356_(DAY_OFF_UNTIL, now - time + (time < 12_500L ? 12_500L : 36_500L));
            }
            if (now >= data.m_128454_(DAY_OFF_UNTIL)) {
                data.m_128473_("dmz_day_off");
                data.m_128473_(DAY_OFF_UNTIL);
            } else if (next == null) next = "Day off";
        }

        // With no reason left, a day off, a follow or a finished talk falls back to Idle; any
        // other task stays.
        if (next == null) next = task.equals("Day off") || task.startsWith("Following ") || talkOver ? "Idle" : task;
        // Writes and syncs only when the task really changes, and only over this class's own
        // tasks.
        if (own && !next.equals(task)) {
            data.m_128359_(TASK, next);
            VillagerReplacerClientSync.send(villager);
        }
    }

    private VillagerDecisionAI() {}
}
