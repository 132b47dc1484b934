/*
 * Runs a scripted trial for thug villagers. When a village judge and guard are nearby, guards
 * attack the thug, and their hits cannot push its health below a floor. At a quarter health the
 * thug is linked by UUID to one judge and one guard and goes through an ESCORT stage, then a COURT
 * stage where the crowd rings it and the judge speaks, changes form and strikes until it dies. All
 * progress lives in four persistent-data keys on the thug, read whenever the level time is a
 * multiple of 10; clearing them returns the thug to the untried state.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcThugExecutionEvents {
    /**
     * Persistent-data keys on the thug: the stage name (blank, ESCORT or COURT), the judge and
     * guard UUIDs fixed at capture, and the level time the current stage began.
     */
    private static final String STAGE = "dmz_thug_trial_stage";
    private static final String JUDGE = "dmz_thug_trial_judge";
    private static final String GUARD = "dmz_thug_trial_guard";
    private static final String START = "dmz_thug_trial_start";

    @SubscribeEvent
    public static void level(TickEvent.LevelTickEvent e) {
        // Works only at the end of a server tick whose level time is a multiple of 10; the COURT
        // timings in tickThug rely on this.
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level) || level.m_46467_() % 10L != 0L) return;
        for (Entity entity : level.m_8583_()) {
            // Only grown thugs in a village are processed: living ones, and dead ones still in court,
            // so the trial ends and the judge leaves the form.
            if (entity instanceof Villager thug && (thug.m_6084_() || thug.getPersistentData().m_128461_(STAGE).equals("COURT")) && !thug.m_6162_()
                    && level.m_8802_(thug.m_20183_())
                    && VillagerCombatData.getType(thug) == VillagerCombatType.THUG) tickThug(level, thug);
        }
    }

    private static void tickThug(ServerLevel level, Villager thug) {
        String stage = thug.getPersistentData().m_128461_(STAGE);
        Villager judge = nearest(thug, "dmz_village_judge"), guard = nearest(thug, "dmz_village_guard");
        // An untried thug needs both a judge and a guard within 64 blocks, or nothing happens.
        if (stage.isBlank() && (judge == null || guard == null)) return;
        if (stage.isBlank()) {
            // Every guard within 32 blocks is aimed at the thug on each pass until capture.
            for (Villager v : level.m_6443_(Villager.class, thug.m_20191_().m_82400_(32), x -> x.getPersistentData().m_128471_("dmz_village_guard")))
                v.m_6710_(thug);
            // Example: max health 20 gives capture at 5 or less, and the floor in nonlethal (4
            // here) still lets guards reach it. judge and guard are non-null here because of the
            // check above.
            if (thug.m_21223_() <= thug.m_21233_() * 0.25F) {
                thug.getPersistentData().m_128359_(STAGE, "ESCORT");
                thug.getPersistentData().m_128362_(JUDGE, judge.m_20148_());
                thug.getPersistentData().m_128362_(GUARD, guard.m_20148_());
                thug.getPersistentData().m_128356_(START, level.m_46467_());
                // Clears the target of every nearby villager, guards included, so the fight stops
                // at capture.
                for (Villager v : level.m_45976_(Villager.class, thug.m_20191_().m_82400_(32))) v.m_6710_(null);
                thug.m_21463_(guard, true);
                say(level, guard, "We caught a thug. Bring them before the Judge!", ChatFormatting.RED);
            }
            return;
        }
        // From here on the stored UUIDs are used instead of the nearest villagers, so the same
        // pair sees the trial through; if either can't be found, the trial is dropped.
        judge = resolve(level, thug, JUDGE); guard = resolve(level, thug, GUARD);
        if (judge == null || guard == null) { reset(thug); return; }
        long age = level.m_46467_() - thug.getPersistentData().m_128454_(START);
        if (stage.equals("ESCORT")) {
            // Paths are renewed on every other pass: the guard heads to the judge and the thug
            // follows the guard, a little slower.
            if (age % 20 == 0) { guard.m_21573_().m_5624_(judge, 1.05); thug.m_21573_().m_5624_(guard, 0.9); }
            // Court starts when the guard is within 4 blocks of the judge (16 as a squared
            // distance), or after 240 ticks of escort; START is reset so COURT ages count from
            // zero.
            if (guard.m_20280_(judge) < 16 || age > 240) {
                thug.m_21455_(true, false); thug.getPersistentData().m_128359_(STAGE, "COURT"); thug.getPersistentData().m_128356_(START, level.m_46467_());
                say(level, judge, "Gather around! This thug will answer for their crimes.", ChatFormatting.GOLD); circle(level, thug, judge); return;
            }
        } else if (stage.equals("COURT")) {
            // The exact checks for 80 and 140 fire once each, because ages come in steps of 10
            // from a START that is itself a multiple of 10.
            if (age % 20 == 0) circle(level, thug, judge);
            if (age == 80) say(level, judge, "You attacked and terrorized this village. The witnesses have spoken.", ChatFormatting.YELLOW);
            if (age == 140) { say(level, judge, "Your punishment is death.", ChatFormatting.RED); VillagerTrainingData.addForm(judge, "", "god"); VillagerCharacterData.setActiveForm(judge, "", "god"); TrainVillagerPacket.playTransformation(judge, "transform"); sync(judge); }
            // From 190 on, each blow does at least 10 or a quarter of max health, so a thug with
            // max 80 takes 20. The copy exists because judge is reassigned above, and a lambda can
            // capture only an effectively final variable.
            if (age >= 190 && age % 10 == 0) { Villager executionJudge = judge; executionJudge.m_6674_(InteractionHand.MAIN_HAND); NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> executionJudge), new VillagerMeleeAnimationPacket(executionJudge.m_19879_(), "punch", 1.0F, 10)); thug.m_6469_(level.m_269111_().m_269333_(executionJudge), Math.max(10.0F, thug.m_21233_() / 4.0F)); }
            // A dead thug still in COURT reaches this line through the filter in level, so the
            // judge's form is cleared and the keys removed after the kill.
            if (!thug.m_6084_()) { VillagerCharacterData.clearActiveForm(judge); sync(judge); reset(thug); }
        }
    }

    @SubscribeEvent
    public static void nonlethal(LivingHurtEvent e) {
        // Applies only to thugs outside a trial, so the judge's blows in COURT are not capped.
        if (!(e.getEntity() instanceof Villager thug) || VillagerCombatData.getType(thug) != VillagerCombatType.THUG || !thug.getPersistentData().m_128461_(STAGE).isBlank()) return;
        if (e.getSource().m_7639_() instanceof Villager guard && guard.getPersistentData().m_128471_("dmz_village_guard")) {
            // Example: max 20 and health 10 give a floor of 4, so a hit of 8 becomes min(8, 6) =
            // 6; with health already under the floor, the hit is clamped to 0.
            float floor = Math.max(2.0F, thug.m_21233_() * 0.2F);
            e.setAmount(Math.max(0.0F, Math.min(e.getAmount(), thug.m_21223_() - floor)));
        }
    }

    // Spreads the crowd along an arc of radius 6 around the thug.
    private static void circle(ServerLevel level, Villager thug, Villager judge) {
        List<Villager> crowd = level.m_6443_(Villager.class, thug.m_20191_().m_82400_(28), v -> v != thug && v != judge && v.m_6084_());
        // Angles spread evenly from 0.35π to 1.65π, leaving the arc open toward +x: three
        // villagers stand at 0.35π, π and 1.65π, and a lone one at 0.35π because the divisor is at
        // least 1.
        for (int i = 0; i < crowd.size(); i++) { double angle = Math.PI * 0.35 + Math.PI * 1.3 * i / Math.max(1, crowd.size() - 1); crowd.get(i).m_21573_().m_26519_(thug.m_20185_() + Math.cos(angle) * 6, thug.m_20186_(), thug.m_20189_() + Math.sin(angle) * 6, 0.9); crowd.get(i).m_6710_(null); }
    }
    /**
     * Returns the closest living villager within 64 blocks, other than the thug, whose marker flag
     * is set; returns null if there is none.
     */
    private static Villager nearest(Villager thug, String marker) { return thug.m_9236_().m_6443_(Villager.class, thug.m_20191_().m_82400_(64), v -> v != thug && v.m_6084_() && v.getPersistentData().m_128471_(marker)).stream().min(Comparator.comparingDouble(thug::m_20280_)).orElse(null); }
    /**
     * Returns null when the key is absent or the UUID doesn't resolve to a villager in this level.
     */
    private static Villager resolve(ServerLevel level, Villager thug, String key) { if (!thug.getPersistentData().m_128403_(key)) return null; Entity entity = level.m_8791_(thug.getPersistentData().m_128342_(key)); return entity instanceof Villager villager ? villager : null; }
    /**
     * Only players within 32 blocks (1024 as a squared distance) get the line, prefixed with the
     * speaker's name.
     */
    private static void say(ServerLevel level, Villager speaker, String text, ChatFormatting color) { var line = Component.m_237113_(speaker.m_7755_().getString() + ": " + text).m_130940_(color); for (ServerPlayer player : level.m_6907_()) if (player.m_20280_(speaker) < 1024) player.m_213846_(line); }
    private static void sync(Villager v) { NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> v), new VillagerReplacerClientSync(v.m_19879_(), VillagerSyncPayload.create(v))); }
    /**
     * With all four keys removed, the stage reads blank, which tickThug treats as untried.
     */
    private static void reset(Villager thug) { thug.getPersistentData().m_128473_(STAGE); thug.getPersistentData().m_128473_(JUDGE); thug.getPersistentData().m_128473_(GUARD); thug.getPersistentData().m_128473_(START); }
    private NpcThugExecutionEvents() {}
}
