/*
 * Turns attacks and spoken threats against villagers into a group response, and keeps all of its
 * state in each villager's persistent data. When a living non-villager, non-player attacker hurts
 * a villager, the victim shouts for help on a cooldown. Every living villager within 24 blocks
 * then either joins the fight with combat AI or, if it has no combat type, begins civilian
 * resistance. Player attackers go to the crime and arrest handlers instead. Civilians then pass
 * through a small state machine driven by onTick: they punch once or twice, then run away from the
 * threat, then reset to idle when the threat dies, moves more than 40 blocks away or the hide
 * window ends.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Makes peaceful community NPCs fight back, hide, and call for help when attacked. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcCommunityDefenseEvents {
    /**
     * HIDING and FIGHTING_BACK have the same strings that NpcMovementPolicyEvents reads as
     * literals to decide sprinting, so renaming either key breaks that check.
     */
    public static final String HIDING = "dmz_civilian_hiding";
    private static final String THREAT = "dmz_civilian_threat";
    /**
     * Absolute game tick after which onTick drops hiding or fighting; both beginCivilianResistance
     * and beginHiding set it 900 ticks ahead.
     */
    private static final String HIDE_UNTIL = "dmz_civilian_hide_until";
    /**
     * Game tick before which this victim will not shout again.
     */
    private static final String HELP_COOLDOWN = "dmz_help_shout_cooldown";
    private static final String FIGHTING_BACK = "dmz_civilian_fighting_back";
    private static final String PUNCHES_LEFT = "dmz_civilian_punches_left";
    private static final String PUNCH_COOLDOWN = "dmz_civilian_punch_cooldown";
    /**
     * Tick at which a civilian that is still punching gives up and hides, 120 ticks after its
     * resistance begins.
     */
    private static final String FIGHT_UNTIL = "dmz_civilian_fight_until";

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Villager victim) || victim.m_9236_().f_46443_) return;
        // Ignores damage with no living source, damage from another villager and self-inflicted
        // damage, so villager-on-villager hits never start a chain of defenses.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker instanceof Villager || attacker == victim) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;

        // Player attackers are handled by the crime and arrest path instead; witnesses other than
        // the guards subduing the player drop their targets so they don't join in, and no shout or
        // defense follows.
        if (attacker instanceof ServerPlayer player) {
            NpcCrimeData.add(player, "assaulting " + victim.m_7755_().getString());
            NpcArrestEvents.beginSubdual(player, victim);
            for (Villager witness : level.m_6443_(Villager.class, victim.m_20191_().m_82400_(32.0), LivingEntity::m_6084_)) {
                if (!witness.getPersistentData().m_128471_("dmz_village_guard")) witness.m_6710_(null);
            }
            return;
        }

        long now = level.m_46467_();
        // The shout is limited to once per 100 ticks per victim, and the cooldown is written
        // before sending. The ally response below still runs on every hit.
        if (now >= victim.getPersistentData().m_128454_(HELP_COOLDOWN)) {
            victim.getPersistentData().m_128356_(HELP_COOLDOWN, now + 100L);
            Component help = Component.m_237113_(victim.m_7755_().getString() + ": ")
                    .m_130940_(ChatFormatting.RED)
                    .m_7220_(Component.m_237113_("Help! We're under attack!").m_130940_(ChatFormatting.YELLOW));
            for (ServerPlayer player : level.m_6907_()) {
                // 576 is 24 squared, so only players within 24 blocks of the victim get the shout.
                if (player.m_20280_(victim) <= 576.0) player.m_213846_(help);
            }
        }

        // The 24-block box around the victim contains the victim too, so if it passes the liveness
        // filter, a civilian victim resists its own attacker and a combat-typed victim targets it.
        for (Villager ally : level.m_6443_(Villager.class, victim.m_20191_().m_82400_(24.0), LivingEntity::m_6084_)) {
            ally.m_5796_();
            if (isCivilian(ally)) {
                beginCivilianResistance(level, ally, attacker);
            } else {
                // Combat-typed allies drop any leftover civilian flags first, so onTick stops
                // steering them once they take the attacker as their target.
                clearHiding(ally);
                VillagerCombatAI.install(ally);
                ally.m_6710_(attacker);
                ally.getPersistentData().m_128359_("dmz_current_task", "Defending " + victim.m_7755_().getString());
            }
        }
    }

    /**
     * Works like the hurt response, but the threatened villager is excluded, the radius is 18
     * blocks and no help shout is sent. Civilians start resistance and skip the counter, so only
     * combat-typed allies can use up the two spoken warnings.
     */
    public static void reactToSpokenThreat(ServerLevel level, Villager threatened, LivingEntity attacker) {
        int interjections = 0;
        for (Villager ally : level.m_6443_(Villager.class, threatened.m_20191_().m_82400_(18.0),
                v -> v.m_6084_() && v != threatened)) {
            ally.m_5796_();
            if (isCivilian(ally)) {
                beginCivilianResistance(level, ally, attacker);
                continue;
            }
            clearHiding(ally);
            VillagerCombatAI.install(ally);
            ally.m_6710_(attacker);
            ally.getPersistentData().m_128359_("dmz_current_task", "Responding to a threat");
            // Post-increment: the test sees 0 and then 1, so at most two warnings go out, and
            // later allies still fight without speaking.
            if (interjections++ < 2) {
                Component warning = Component.m_237113_(ally.m_7755_().getString() + ": ").m_130940_(ChatFormatting.RED)
                        .m_7220_(Component.m_237113_("Back off! Leave them alone!").m_130940_(ChatFormatting.YELLOW));
                // 400 is 20 squared; each warning reaches players within 20 blocks of the ally
                // speaking, not of the threatened villager.
                for (ServerPlayer player : level.m_6907_()) if (player.m_20280_(ally) <= 400.0) player.m_213846_(warning);
            }
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager civilian) || civilian.m_9236_().f_46443_) return;
        if (!civilian.getPersistentData().m_128471_(HIDING)
                && !civilian.getPersistentData().m_128471_(FIGHTING_BACK)) return;
        if (!(civilian.m_9236_() instanceof ServerLevel level)) return;
        // A missing threat key, or a UUID the level no longer resolves, gives null and falls into
        // the reset below.
        Entity value = civilian.getPersistentData().m_128403_(THREAT)
                ? level.m_8791_(civilian.getPersistentData().m_128342_(THREAT)) : null;
        // 1600 is 40 squared; any one of these conditions ends both hiding and fighting back at
        // once.
        if (!(value instanceof LivingEntity threat) || !threat.m_6084_()
                || civilian.m_20280_(threat) > 1600.0
                || level.m_46467_() >= civilian.getPersistentData().m_128454_(HIDE_UNTIL)) {
            clearHiding(civilian);
            return;
        }

        // The exit test runs first, so the 900-tick hide deadline also caps a fight, though
        // FIGHT_UNTIL at 120 ticks normally ends it sooner.
        if (civilian.getPersistentData().m_128471_(FIGHTING_BACK)) {
            tickCivilianResistance(level, civilian, threat);
            return;
        }

        // The flee path is refreshed only every 10 ticks, while the exit checks above still run on
        // every tick.
        if (civilian.f_19797_ % 10 != 0) return;
        civilian.m_6710_(null);
        double dx = civilian.m_20185_() - threat.m_20185_();
        double dz = civilian.m_20189_() - threat.m_20189_();
        // Sets the flee goal 12 blocks further from the threat in the horizontal plane. A civilian
        // 3 west and 4 south of the threat gets dx -3, dz -4 and length 5, so the goal is 7.2
        // blocks further west and 9.6 further south. If both stand at the same x and z, the 0.01
        // floor avoids dividing by zero and the goal stays at the civilian's own spot.
        double length = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        double x = civilian.m_20185_() + dx / length * 12.0;
        double z = civilian.m_20189_() + dz / length * 12.0;
        civilian.m_21573_().m_26519_(x, civilian.m_20186_(), z, 1.45);
        civilian.m_21563_().m_24960_(threat, 30.0f, 30.0f);
    }

    /**
     * Starts the fight-then-flee sequence only once. A villager already fighting or hiding returns
     * early, so repeated hits never reset its punch count or deadlines or replace its first
     * threat.
     */
    private static void beginCivilianResistance(ServerLevel level, Villager civilian, LivingEntity threat) {
        CompoundTag data = civilian.getPersistentData();
        if (data.m_128471_(FIGHTING_BACK) || data.m_128471_(HIDING)) return;
        civilian.m_5796_();
        civilian.m_6710_(null);
        data.m_128379_(FIGHTING_BACK, true);
        data.m_128379_(HIDING, false);
        data.m_128362_(THREAT, threat.m_20148_());
        data.m_128405_(PUNCHES_LEFT, 1 + civilian.m_217043_().m_188503_(2)); // one or two punches
        // A zero cooldown lets the first punch land on the first tick in range.
        data.m_128405_(PUNCH_COOLDOWN, 0);
        data.m_128356_(FIGHT_UNTIL, level.m_46467_() + 120L);
        data.m_128356_(HIDE_UNTIL, level.m_46467_() + 900L);
        data.m_128359_("dmz_current_task", "Fighting back before fleeing");
    }

    /**
     * Called each tick while fighting: the civilian faces the threat, closes in, counts down the
     * punch cooldown and punches at close range. Each punch deals 2 damage with the civilian as
     * source and sends an animation that alternates left and right to clients tracking the
     * villager. After the last punch, or at the fight deadline, the civilian switches to hiding.
     */
    private static void tickCivilianResistance(ServerLevel level, Villager civilian, LivingEntity threat) {
        CompoundTag data = civilian.getPersistentData();
        civilian.m_6710_(null);
        civilian.m_21563_().m_24960_(threat, 30.0f, 30.0f);
        if (level.m_46467_() >= data.m_128454_(FIGHT_UNTIL)) {
            beginHiding(level, civilian, threat);
            return;
        }
        double distance = civilian.m_20280_(threat);
        // Distances are squared: the civilian chases beyond 3 blocks and stops inside them,
        // leaving a 3 to 3.2 band where it stands still but can still punch.
        if (distance > 9.0) civilian.m_21573_().m_5624_(threat, 1.45);
        else civilian.m_21573_().m_26573_();
        int cooldown = data.m_128451_(PUNCH_COOLDOWN);
        // The counter drops by one per tick and the punch is skipped on that tick, so a cooldown
        // of 12 means 12 idle ticks and the next attempt on the 13th.
        if (cooldown > 0) { data.m_128405_(PUNCH_COOLDOWN, cooldown - 1); return; }
        if (distance <= 3.2 * 3.2) {
            civilian.m_6674_(InteractionHand.MAIN_HAND);
            // The flag flips on each punch; it is absent before the first punch and reads false,
            // so the first punch is a left.
            boolean left = !data.m_128471_("dmz_punch_left");
            data.m_128379_("dmz_punch_left", left);
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> civilian),
                    new VillagerMeleeAnimationPacket(civilian.m_19879_(), left ? "combat.one_handed_punch_left" : "combat.one_handed_punch_right", 1.0f, 12));
            threat.m_6469_(level.m_269111_().m_269333_(civilian), 2.0f);
            int leftCount = data.m_128451_(PUNCHES_LEFT) - 1;
            data.m_128405_(PUNCHES_LEFT, leftCount);
            data.m_128405_(PUNCH_COOLDOWN, 12);
            // Using <= 0 means a count already at or below zero still ends in hiding rather than
            // more punching.
            if (leftCount <= 0) beginHiding(level, civilian, threat);
        }
    }

    /**
     * Villagers with no combat type count as civilians, so they resist briefly instead of fighting
     * to the end.
     */
    private static boolean isCivilian(Villager villager) { return VillagerCombatData.getType(villager) == VillagerCombatType.NONE; }

    /**
     * Moves from fighting to hiding and restarts the 900-tick hide window from now; the punch keys
     * stay until clearHiding removes them.
     */
    private static void beginHiding(ServerLevel level, Villager civilian, LivingEntity threat) {
        civilian.m_6710_(null);
        civilian.getPersistentData().m_128379_(FIGHTING_BACK, false);
        civilian.getPersistentData().m_128379_(HIDING, true);
        civilian.getPersistentData().m_128362_(THREAT, threat.m_20148_());
        civilian.getPersistentData().m_128356_(HIDE_UNTIL, level.m_46467_() + 900L);
        civilian.getPersistentData().m_128359_("dmz_current_task", "Hiding from danger");
    }

    private static void clearHiding(Villager civilian) {
        CompoundTag data = civilian.getPersistentData();
        // Clears both flags and every timing and threat key, so any later call to
        // beginCivilianResistance starts fresh.
        data.m_128379_(HIDING, false); data.m_128379_(FIGHTING_BACK, false); data.m_128473_(THREAT); data.m_128473_(HIDE_UNTIL); data.m_128473_(FIGHT_UNTIL); data.m_128473_(PUNCHES_LEFT); data.m_128473_(PUNCH_COOLDOWN);
        String task = data.m_128461_("dmz_current_task");
        // The task is reset to Idle only if it still holds one of this class's civilian labels, so
        // a task set meanwhile by other code is kept.
        if (task.equals("Hiding from danger") || task.equals("Fighting back before fleeing")) data.m_128359_("dmz_current_task", "Idle");
    }

    private NpcCommunityDefenseEvents() {}
}
