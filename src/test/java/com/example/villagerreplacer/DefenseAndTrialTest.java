/*
 * Tests villager self-defence and the arrest-to-trial flow on a simulated host. It covers
 * civilians crying for help and fleeing, warriors and guards choosing targets, and the arrest
 * stage stored on the player under NpcArrestEvents.STAGE. That stage moves through SUBDUE, ESCORT,
 * COURT and EXECUTE and is blank when the arrest ends. The tests pin stage timeouts, the health
 * floor during subdual, the outcome of a trial and the "free me" plea. Helpers read roles, tasks
 * and the stage from persistent data, and ticksUntil returns exact tick counts so the timing
 * assertions can be precise.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.event.NpcArrestEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.example.villagerreplacer.network.NpcChatResponsePacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

class DefenseAndTrialTest {
    /**
     * Returns the 1-based tick on which done first holds, or -1 if it never holds within max
     * ticks. For example, a condition that becomes true after the third tick returns 3.
     */
    static int ticksUntil(Host h, BooleanSupplier done, int max) {
        for (int i = 1; i <= max; i++) { h.tick(); if (done.getAsBoolean()) return i; }
        return -1;
    }

    static Villager villager(Host h, double x, double z, VillagerCombatType type) {
        Villager v = h.spawnVillager(x, 64, z);
        // The combat type is set before any tick, so the villager's first update already sees it.
        VillagerCombatData.setType(v, type);
        return v;
    }

    /** Five civilians in a village at 48,64,48, ticked until VillageJudgeEvents has given the roles. */
    static List<Villager> village(Host h) {
        h.addVillage(new BlockPos(48, 64, 48), 40);
        List<Villager> vs = new ArrayList<>();
        // Places civilians at x 44, 46, 48, 50 and 52, all at z 46.
        for (int i = 0; i < 5; i++) vs.add(villager(h, 44 + i * 2, 46, VillagerCombatType.NONE));
        h.tickSeconds(10);
        return vs;
    }

    static boolean is(Villager v, String role) { return v.getPersistentData().m_128471_("dmz_village_" + role); }

    static Villager plain(List<Villager> vs) {
        // Returns the first villager with none of the leader, judge or guard flags, and throws if
        // every one of them has a role.
        return vs.stream().filter(v -> !is(v, "leader") && !is(v, "judge") && !is(v, "guard")).findFirst().orElseThrow();
    }

    static String task(Villager v) { return v.getPersistentData().m_128461_("dmz_current_task"); }

    static String stage(ServerPlayer p) { return p.getPersistentData().m_128461_(NpcArrestEvents.STAGE); }

    static String name(Entity e) { return e.m_7755_().getString(); }

    static boolean heard(ServerPlayer p, String line) { return Host.received(p).contains(line); }

    @Test
    void communityDefense() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Witness", 48, 64, 68);
        Villager civ = villager(h, 48, 48, VillagerCombatType.NONE), fighter = villager(h, 57, 48, VillagerCombatType.WARRIOR);
        // The monster stands 1.5 blocks from the civilian. Raising both its maximum and current
        // health to 500 keeps it alive through the whole test.
        Monster z = h.spawnMonster(49.5, 64, 48);
        z.m_21051_(Attributes.f_22276_).m_22100_(500);
        z.m_21153_(500);
        // Within 40 ticks the civilian must take damage. Its cry for help then reaches the witness
        // 20 blocks away, and the warrior 9 blocks away targets the monster with a "Defending"
        // task.
        assertTrue(ticksUntil(h, () -> civ.m_21223_() < civ.m_21233_(), 40) > 0);
        assertTrue(heard(p, name(civ) + ": Help! We're under attack!"));
        assertSame(z, fighter.m_5448_());
        assertEquals("Defending " + name(civ), task(fighter));
        assertTrue(ticksUntil(h, () -> task(civ).equals("Hiding from danger"), 60) > 0);
        long punches = h.handled().stream().filter(m -> m instanceof VillagerMeleeAnimationPacket a && a.entityId() == civ.m_19879_()).count();
        // The civilian fights back with one or two melee animation packets before it switches to
        // hiding.
        assertTrue(punches == 1 || punches == 2, "punches " + punches);
        double d = civ.m_20270_(z);
        h.tickSeconds(2);
        assertTrue(civ.m_20270_(z) > d + 1, "flees");
        // Over the next 2 seconds it gains more than a block of distance from the monster and
        // sends no further punches.
        assertEquals(punches, h.handled().stream().filter(m -> m instanceof VillagerMeleeAnimationPacket a && a.entityId() == civ.m_19879_()).count());
    }

    @Test
    void arrestAndTrial() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Outlaw", 48, 64, 50);
        Villager victim = plain(village(h));
        assertTrue(h.attack(p, victim, 1));
        // A single hit on a villager without a role starts an arrest, which some villager
        // announces.
        assertTrue(Host.received(p).stream().anyMatch(l -> l.endsWith(": Stop resisting! You are under arrest.")));
        float[] min = {20};
        assertTrue(ticksUntil(h, () -> { min[0] = Math.min(min[0], p.m_21223_()); return !stage(p).equals("SUBDUE"); }, 220) > 0);
        // min tracks the lowest health seen while the stage is SUBDUE. Starting from 20, it must
        // never fall below 4.
        assertTrue(min[0] >= 4, "subdued to " + min[0]);
        assertTrue(ticksUntil(h, () -> stage(p).equals("COURT"), 260) > 0);
        assertTrue(ticksUntil(h, () -> stage(p).isBlank(), 600) > 0);
        assertTrue(Host.received(p).stream().anyMatch(l -> l.endsWith(": You stand accused of assaulting " + name(victim) + ".")));
        // A player without permission reaches COURT within 260 ticks, is sentenced to death, dies,
        // and has the crime data removed when the stage clears.
        assertTrue(Host.received(p).stream().anyMatch(l -> l.endsWith(": Your punishment is death.")));
        assertFalse(p.m_6084_());
        assertFalse(p.getPersistentData().m_128441_(NpcCrimeData.KEY));
    }

    @Test
    void attackerKinds() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Brawler", 48, 64, 52);
        Villager civilian = villager(h, 48, 48, VillagerCombatType.NONE), warrior = villager(h, 51, 48, VillagerCombatType.WARRIOR),
                guard = villager(h, 45, 48, VillagerCombatType.GUARD);
        guard.getPersistentData().m_128379_("dmz_village_guard", true);
        h.tick();
        // The warrior hurts the civilian first and is then given the player as its target.
        assertTrue(civilian.m_6469_(h.level.m_269111_().m_269333_(warrior), 1));
        warrior.m_6710_(p);
        assertTrue(h.attack(p, civilian, 1));
        // The player's hit starts SUBDUE at once. The guard targets the player, and the warrior's
        // target is cleared.
        assertEquals("SUBDUE", stage(p));
        assertSame(p, guard.m_5448_());
        assertNull(warrior.m_5448_());
        h.tick();
        assertTrue(Host.received(p).stream().noneMatch(l -> l.contains("Help!")));
        assertNotEquals("Fighting back before fleeing", task(civilian));
        // Because the civilian was hit during an arrest, it neither calls for help nor fights
        // back, and further attacks on it are refused.
        assertFalse(h.attack(p, civilian, 1), "attacks blocked while on trial");
    }

    @Test
    void subdualFloor() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Floor", 48, 64, 50);
        Villager v = villager(h, 48, 48, VillagerCombatType.NONE);
        h.tick();
        assertTrue(p.m_6469_(h.level.m_269111_().m_269333_(v), 18));
        // Outside an arrest, 18 damage takes the player from 20 down to 2.
        assertEquals(2, p.m_21223_(), "no trial, no floor");
        p.m_21153_(20);
        h.attack(p, v, 1);
        assertTrue(p.m_6469_(h.level.m_269111_().m_269333_(v), 100));
        p.m_6469_(h.level.m_269111_().m_269333_(v), 100);
        // During an arrest, two 100-damage hits leave the player at 4.
        assertEquals(4, p.m_21223_());
        p.m_21051_(Attributes.f_22276_).m_22100_(5);
        p.m_21153_(5);
        p.m_6469_(h.level.m_269111_().m_269333_(v), 100);
        // With maximum health set to 5, the same hit leaves 2 instead, so the floor depends on
        // maximum health.
        assertEquals(2, p.m_21223_());
    }

    @Test
    void stageTimeoutsAndMercy() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Operator", 48, 64, 50);
        p.permissionLevel = 2;
        Villager v = villager(h, 48, 48, VillagerCombatType.NONE);
        h.tick();
        h.attack(p, v, 1);
        // SUBDUE lasts at least 199 ticks and gives way to COURT within 3 more. With no guard
        // present, the stage goes straight to COURT.
        assertEquals(-1, ticksUntil(h, () -> !stage(p).equals("SUBDUE"), 199));
        assertTrue(ticksUntil(h, () -> stage(p).equals("COURT"), 3) > 0);
        assertEquals(-1, ticksUntil(h, () -> stage(p).isBlank(), 179));
        // COURT likewise holds for at least 179 ticks and clears within the next 3.
        assertTrue(ticksUntil(h, () -> stage(p).isBlank(), 3) > 0);
        assertTrue(heard(p, name(v) + ": You will live, but this village will remember what you did. Leave in peace."));
        assertFalse(heard(p, name(v) + ": Your punishment is death."));
        assertEquals(20, p.m_21223_());
        // An operator is spared: the player keeps 20 health, hears the mercy line, and the
        // villager's dmz_active_form is cleared.
        assertEquals("", v.getPersistentData().m_128461_("dmz_active_form"));
    }

    @Test
    void escortTimeoutAndLostJudge() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Walker", 48, 64, 50);
        // The judge stands 80 blocks north, and the guard stands two blocks from the player.
        Villager judge = villager(h, 48, 130, VillagerCombatType.NONE), guard = villager(h, 50, 50, VillagerCombatType.NONE),
                victim = villager(h, 46, 50, VillagerCombatType.NONE);
        judge.getPersistentData().m_128379_("dmz_village_judge", true);
        guard.getPersistentData().m_128379_("dmz_village_guard", true);
        h.tick();
        h.attack(p, victim, 1);
        assertTrue(ticksUntil(h, () -> stage(p).equals("ESCORT"), 220) > 0);
        double[] far = {0};
        int ticks = ticksUntil(h, () -> { far[0] = Math.max(far[0], p.m_20270_(guard)); return stage(p).equals("COURT"); }, 260);
        // Escort ends after 240 to 242 ticks even though the guard is still more than 4 blocks
        // from the judge. Throughout, the player stays within 4.01 blocks of the guard.
        assertTrue(ticks >= 240 && ticks <= 242, "escort ticks " + ticks);
        assertTrue(guard.m_20270_(judge) > 4);
        assertTrue(far[0] <= 4.01, "kept behind the guard: " + far[0]);
        h.tick();
        // One tick into COURT, the player is within 5 blocks of the judge.
        assertTrue(p.m_20270_(judge) <= 5);
        judge.m_146870_();
        h.tick();
        // Removing the judge clears the stage on the next tick, and attacks are allowed again.
        assertEquals("", stage(p));
        assertTrue(h.attack(p, victim, 1));
    }

    @Test
    void freeMeAndRespawn() {
        Host h = Host.start();
        ServerPlayer p = h.spawnPlayer("Prisoner", 48, 64, 50);
        Villager v = villager(h, 48, 48, VillagerCombatType.NONE);
        h.tick();
        h.attack(p, v, 1);
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), "Free me!!"));
        h.tick();
        h.tick();
        assertEquals("EXECUTE", stage(p));
        assertEquals("god", v.getPersistentData().m_128461_("dmz_active_form"));
        // Without permission, the plea moves the stage to EXECUTE, sets the villager's form to
        // "god" and orders the execution.
        assertTrue(h.handled().contains(new NpcChatResponsePacket(v.m_19879_(), name(v), "You hold no such authority. Execute him.")));
        h.respawn(p);
        // Respawning clears both the stage and the villager's form.
        assertEquals("", stage(p));
        assertEquals("", v.getPersistentData().m_128461_("dmz_active_form"));
        p.permissionLevel = 2;
        h.attack(p, v, 1);
        assertEquals("SUBDUE", stage(p));
        // Extra spaces inside the plea still match, and with permission level 2 it frees the
        // player from SUBDUE.
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), "free   me"));
        h.tick();
        h.tick();
        assertEquals("", stage(p));
        assertTrue(h.handled().contains(new NpcChatResponsePacket(v.m_19879_(), name(v), "The server confirms your authority. You are free to go.")));
    }
}
