/*
 * Covers thugs and rivals in a village built by helpers imported from DefenseAndTrialTest. A THUG
 * villager is worn down by the village but not killed, caught, escorted and tried by the judge,
 * who takes the god form for the court and leaves it once the thug is dead. The trial stage is
 * read from dmz_thug_trial_stage and is dropped if the judge dies first. Guard damage stops at a
 * health floor except during court. A villager whose relationship with a nearby player drops below
 * zero confronts that player, and the test pins down which player counts as its rival.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.DefenseAndTrialTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.event.NpcArrestEvents;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

class ThugAndRivalTest {
    static String form(Villager v) { return v.getPersistentData().m_128461_("dmz_active_form"); }

    @Test
    void thugTrial() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Onlooker", 48, 64, 52);
        List<Villager> vs = village(h);
        Villager thug = plain(vs), judge = vs.stream().filter(v -> is(v, "judge")).findFirst().orElseThrow();
        VillagerCombatData.setType(thug, VillagerCombatType.THUG);
        // The floor is 20% of max health but at least 2: max health 30 gives 6, and max health 8
        // gives 2. min starts at max health and records the lowest health seen while ticking.
        float floor = Math.max(2, thug.m_21233_() * 0.2F), min[] = {thug.m_21233_()};
        // A positive ticksUntil result means the condition held within the tick budget.
        assertTrue(ticksUntil(h, () -> {
            min[0] = Math.min(min[0], thug.m_21223_());
            return Host.received(p).stream().anyMatch(l -> l.endsWith(": We caught a thug. Bring them before the Judge!"));
        }, 1200) > 0);
        // The 0.001 slack allows for float rounding in the floor.
        assertTrue(min[0] >= floor - 0.001, "worn down to " + min[0]);
        // When caught, the thug is worn down to at most a quarter of its max health.
        assertTrue(thug.m_21223_() <= thug.m_21233_() * 0.25F);
        assertTrue(ticksUntil(h, () -> heard(p, name(judge) + ": Your punishment is death."), 700) > 0);
        assertTrue(heard(p, name(judge) + ": Gather around! This thug will answer for their crimes."));
        assertTrue(heard(p, name(judge) + ": You attacked and terrorized this village. The witnesses have spoken."));
        assertEquals("god", form(judge));
        assertTrue(ticksUntil(h, () -> !thug.m_6084_(), 200) > 0);
        // The judge drops the god form once the thug is dead.
        assertEquals("", form(judge));
    }

    static String trial(Villager thug) { return thug.getPersistentData().m_128461_("dmz_thug_trial_stage"); }

    @Test
    void thugTrialEndsWhenItsJudgeOrTheThugDies() {
        // Runs the same setup twice, once killing the judge during the escort and once killing the
        // thug during court.
        for (boolean judgeDies : new boolean[] {true, false}) {
            Host h = Host.start();
            List<Villager> vs = village(h);
            Villager thug = plain(vs), judge = vs.stream().filter(v -> is(v, "judge")).findFirst().orElseThrow();
            VillagerCombatData.setType(thug, VillagerCombatType.THUG);
            Monster mob = h.spawnMonster(20, 64, 20);
            mob.m_146870_();
            // The damage source is attributed to the monster, so neither kill comes from a guard
            // or a player.
            DamageSource byMob = h.level.m_269111_().m_269333_(mob);
            // Setting health to 1 skips the fight, so the trial reaches ESCORT within 10 ticks.
            thug.m_21153_(1);
            assertTrue(ticksUntil(h, () -> trial(thug).equals("ESCORT"), 10) > 0);
            if (judgeDies) {
                judge.m_6469_(byMob, 100000);
                // When the judge dies the stage key is cleared, which ends the trial.
                assertTrue(ticksUntil(h, () -> trial(thug).isEmpty(), 40) > 0, "the trial is dropped");
                continue;
            }
            // The thug is killed only once court has begun and the judge is in the god form.
            assertTrue(ticksUntil(h, () -> trial(thug).equals("COURT") && form(judge).equals("god"), 400) > 0);
            thug.m_6469_(byMob, 100000);
            assertTrue(ticksUntil(h, () -> form(judge).isEmpty(), 10) > 0, "the judge leaves the form once the thug is dead");
        }
    }

    @Test
    void thugNonlethalFloor() {
        Host h = Host.start();
        Villager thug = villager(h, 48, 48, VillagerCombatType.THUG), civ = villager(h, 52, 48, VillagerCombatType.NONE),
                guard = villager(h, 50, 48, VillagerCombatType.GUARD), other = villager(h, 46, 48, VillagerCombatType.WARRIOR);
        // Only a villager flagged as a village guard has its hits stopped at the thug's floor.
        guard.getPersistentData().m_128379_("dmz_village_guard", true);
        DamageSource byGuard = h.level.m_269111_().m_269333_(guard);
        float floor = Math.max(2, thug.m_21233_() * 0.2F);
        assertTrue(thug.m_6469_(byGuard, 1000));
        thug.m_6469_(byGuard, 1000);
        // Two 1000-point hits from the guard leave the thug at exactly the floor.
        assertEquals(floor, thug.m_21223_(), 0.001);
        assertTrue(thug.m_6469_(h.level.m_269111_().m_269333_(other), 1));
        // A hit from a villager that is not a guard is not held by the floor, so one point of
        // damage takes health to floor minus 1.
        assertEquals(floor - 1, thug.m_21223_(), 0.001);
        thug.getPersistentData().m_128359_("dmz_thug_trial_stage", "COURT");
        thug.m_6469_(byGuard, 1000);
        // During the COURT stage the guard's hit is lethal.
        assertFalse(thug.m_6084_());
        civ.m_6469_(byGuard, 1000);
        // The floor protects only the thug, so the same blow kills a civilian.
        assertFalse(civ.m_6084_());
    }

    @Test
    void rivalConfronted() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Rival", 48, 64, 48);
        Villager v = villager(h, 54, 48, VillagerCombatType.NONE);
        // Adding -20 to the relationship turns the player into a rival, and within 100 ticks the
        // villager has damaged them.
        NpcRelationshipData.add(v, p.m_20148_(), -20);
        assertTrue(ticksUntil(h, () -> p.m_21223_() < p.m_21233_(), 100) > 0);
        assertSame(p, v.m_5448_());
        // The task text carries the rival's player name.
        assertEquals("Confronting rival Rival", task(v));
    }

    @Test
    void rivalRules() {
        Host h = Host.start();
        ServerPlayer near = h.spawnPlayer("Near", 50, 64, 48), far = h.spawnPlayer("Far", 58, 64, 48);
        Villager v = villager(h, 48, 48, VillagerCombatType.NONE);
        NpcRelationshipData.add(v, far.m_20148_(), -1);
        NpcRelationshipData.add(v, near.m_20148_(), 5);
        NpcRelationshipData.add(v, near.m_20148_(), -5);
        // Near's relationship nets to zero after +5 and -5, so only far, at -1, is a rival.
        assertSame(far, NpcRelationshipData.rivalTarget(v), "zero hearts is no rival");
        NpcRelationshipData.add(v, near.m_20148_(), -1);
        // With both players at -1, near is the rival chosen.
        assertSame(near, NpcRelationshipData.rivalTarget(v));
        near.getPersistentData().m_128362_(NpcArrestEvents.JUDGE, v.m_20148_());
        // A player whose JUDGE key is set is on trial and is skipped, so far is chosen again.
        assertSame(far, NpcRelationshipData.rivalTarget(v), "on trial");
        far.m_6034_(48, 64, 80.5);
        // Moving far to (48, 64, 80.5) takes it past the 32-block reach the message names, which
        // leaves no rival.
        assertNull(NpcRelationshipData.rivalTarget(v), "beyond 32 blocks");
    }
}
