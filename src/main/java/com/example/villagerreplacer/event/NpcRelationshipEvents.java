/*
 * At the end of each server level tick, on every 40th game tick, sends villagers near any player
 * after the player their relationship data names as a rival. A villager within 32 blocks of
 * several players is handled only once per pass, tracked by UUID in a set built fresh each pass.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcRelationshipData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sends villagers near players after the player they treat as a rival. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcRelationshipEvents {
    private NpcRelationshipEvents() {}

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (level.m_46467_() % 40L != 0L) return;
        Set<UUID> handled = new HashSet<>();
        for (ServerPlayer nearbyPlayer : level.m_6907_()) {
            for (Villager npc : level.m_6443_(Villager.class, nearbyPlayer.m_20191_().m_82400_(32.0), LivingEntity::m_6084_)) {
                if (!handled.add(npc.m_20148_())) continue;
                // Villagers with no rival are skipped, so a target set earlier by other code is
                // not cleared here.
                ServerPlayer player = NpcRelationshipData.rivalTarget(npc);
                if (player == null) continue;
                npc.m_6710_(player);
                npc.getPersistentData().m_128359_("dmz_current_task", "Confronting rival " + player.m_36316_().getName());
                // Paths at speed 1.2; the label contains "confronting", which
                // NpcMovementPolicyEvents treats as urgent, so the villager may sprint while it
                // moves.
                npc.m_21573_().m_5624_(player, 1.2);
            }
        }
    }
}
