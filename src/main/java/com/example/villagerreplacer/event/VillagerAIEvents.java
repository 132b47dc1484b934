/*
 * Hooks villager setup and per-tick AI into server events. A villager joining a server level gets
 * a random race, stats and combat type, and adults also get a stat refresh, a natural loadout and
 * the combat goal. Each player who starts tracking a villager is sent that villager's state. Every
 * level tick, adults are checked again for loadout and combat goal, have their forms reconciled
 * every 200 ticks, and run combat cooldown, civilization and decision AI, while children run only
 * the decision AI.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCivilizationAI;
import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.ai.VillagerDecisionAI;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerAIEvents {
    private VillagerAIEvents() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Joins on the client side are ignored; all setup happens on the server.
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }
        VillagerCharacterData.initializeRandomRace(villager);
        VillagerStatsData.initializeRandom(villager);
        VillagerCombatData.initializeRandomType(villager);
        // Babies skip the adult setup here; onLevelTick gives it to them once they grow up.
        if (!villager.m_6162_()) {
            VillagerStatEvents.refresh(villager);
            VillagerTrainingData.initializeNaturalLoadout(villager);
            VillagerCombatAI.install(villager);
        }
    }

    /**
     * A client sees only what is synced to it, so a villager is synced to each player who starts
     * tracking it.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof Villager villager && event.getEntity() instanceof ServerPlayer player) {
            VillagerReplacerClientSync.send(villager, player);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // There is no interval check here, so everything in this loop runs each tick for each
        // villager.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Villager villager && !villager.m_6162_()) {
                // Called every tick for every adult villager (a grown baby gets them here), so both
                // must do nothing when the loadout or the combat goal is already there.
                VillagerTrainingData.initializeNaturalLoadout(villager);
                VillagerCombatAI.install(villager);
                // Forms are reconciled once per 200 ticks, at a phase from the entity id, and
                // tracking clients are synced only when reconciling returns true.
                if (villager.f_19797_ % 200 == Math.floorMod(villager.m_19879_(), 200) && VillagerTrainingData.reconcileConfiguredForms(villager)) {
                    NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
                }
                VillagerCombatAI.tickCooldown(villager);
                VillagerCivilizationAI.tick(villager);
                VillagerDecisionAI.tick(level, villager);
            } else if (entity instanceof Villager child) {
                // A child still follows whoever it follows, as the egg's child does its father.
                VillagerDecisionAI.tick(level, child);
            }
        }
    }
}
