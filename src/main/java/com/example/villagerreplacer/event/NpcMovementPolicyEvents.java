/*
 * Every fifth tick, sets each server-side villager's sprint flag only when it is both on an urgent
 * job and actually moving. Urgency comes from having a target, from the civilian hiding or
 * fighting-back flags, or from a task label that contains one of several keywords.
 */
package com.example.villagerreplacer.event;

import java.util.Locale;

import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Lets villagers sprint only while they are moving during urgent tasks. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcMovementPolicyEvents {
    private NpcMovementPolicyEvents() {}

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent e) {
        if (!(e.getEntity() instanceof Villager v) || v.m_9236_().f_46443_ || v.f_19797_ % 5 != 0) return;
        // Keywords are matched as lowercase substrings, so labels written elsewhere, such as
        // "Defending …" or "Confronting rival …", count as urgent.
        String task = v.getPersistentData().m_128461_("dmz_current_task").toLowerCase(Locale.ROOT);
        boolean urgent = v.m_5448_() != null || v.getPersistentData().m_128471_("dmz_civilian_hiding")
                || v.getPersistentData().m_128471_("dmz_civilian_fighting_back")
                || task.contains("subduing") || task.contains("escort") || task.contains("confronting")
                || task.contains("defending") || task.contains("responding to a threat");
        // 0.0025 is 0.05 squared; a villager that stands still on an urgent task has its sprint
        // flag turned off.
        v.m_6858_(urgent && v.m_20184_().m_165925_() > 0.0025);
    }
}
