/*
 * Tests the villager mod's rules against a host world. It covers combat types rolled from a
 * villager's UUID and how they grow into fighting, the cleanup of race and appearance on
 * DragonMineZ characters, and the pruning of trained forms against a race's configured form
 * groups. It also covers how profession and tags map onto a civilization job and order. Each test
 * calls Host.start() first, and two static helpers turn a character or a villager's job state into
 * one string for a single assertion.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.ai.VillagerCivilizationAI;
import com.example.villagerreplacer.data.*;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import org.junit.jupiter.api.Test;
import standin.Host;

class VillagerRulesTest {
    @Test
    void grownBabyGetsLoadoutAndFights() {
        Host host = Host.start();
        // The monster stands 20 blocks east of the baby, and while the villager is still a baby, a
        // second of ticks after targeting must leave the two values compared on m equal.
        Villager baby = host.spawnBaby(48, 64, 48);
        VillagerCombatData.setType(baby, VillagerCombatType.WARRIOR);
        Monster m = host.spawnMonster(68, 64, 48);
        host.tick();
        baby.m_6710_(m);
        host.tickSeconds(1);
        assertEquals(m.m_21233_(), m.m_21223_(), 0.01);
        // After m_6863_(false), one tick is enough for the natural loadout flag to be set, and
        // then the target is given again.
        baby.m_6863_(false);
        host.tick();
        assertTrue(baby.getPersistentData().m_128471_("dmz_natural_loadout"));
        baby.m_6710_(m);
        // Polls for at most 120 ticks and stops as soon as the two values on m differ, which
        // leaves time for the walk and the first hit.
        for (int i = 0; i < 120 && m.m_21223_() == m.m_21233_(); i++) host.tick();
        assertTrue(m.m_21223_() < m.m_21233_());
    }

    @Test
    void combatTypeRolls() {
        Host host = Host.start();
        Map<VillagerCombatType, Integer> counts = new EnumMap<>(VillagerCombatType.class);
        // The fixed seed keeps the 40000 UUIDs, and so the counts, the same on every run.
        Random r = new Random(7);
        for (int i = 0; i < 40000; i++) {
            Villager v = EntityType.f_20492_.m_20615_(host.level), twin = EntityType.f_20492_.m_20615_(host.level);
            UUID id = new UUID(r.nextLong(), r.nextLong());
            v.m_20084_(id);
            // The twin shares only the UUID, so equal types show that the roll depends on the UUID
            // alone; the false from the second call on v shows a set type is not rerolled.
            twin.m_20084_(id);
            assertTrue(VillagerCombatData.initializeRandomType(v));
            assertFalse(VillagerCombatData.initializeRandomType(v));
            VillagerCombatData.initializeRandomType(twin);
            assertEquals(VillagerCombatData.getType(v), VillagerCombatData.getType(twin));
            counts.merge(VillagerCombatData.getType(v), 1, Integer::sum);
        }
        // Shares are in percent by ordinal, and at 40000 rolls one percent is 400 villagers, so 40
        // percent expects 16000 give or take 200.
        int[] pct = {40, 30, 15, 7, 8};
        for (VillagerCombatType t : VillagerCombatType.values())
            assertEquals(pct[t.ordinal()] * 400, counts.getOrDefault(t, 0), 200, t.name());
        Villager v = EntityType.f_20492_.m_20615_(host.level);
        v.getPersistentData().m_128359_(VillagerCombatData.TYPE, "GUARD");
        assertFalse(VillagerCombatData.initializeRandomType(v));
        assertEquals(VillagerCombatType.GUARD, VillagerCombatData.getType(v));
        v = EntityType.f_20492_.m_20615_(host.level);
        // A blank stored value counts as unset and gets rolled, while an unknown name such as BOSS
        // reads back as NONE.
        v.getPersistentData().m_128359_(VillagerCombatData.TYPE, " ");
        assertTrue(VillagerCombatData.initializeRandomType(v));
        v.getPersistentData().m_128359_(VillagerCombatData.TYPE, "BOSS");
        assertEquals(VillagerCombatType.NONE, VillagerCombatData.getType(v));
        VillagerCombatData.setType(v, VillagerCombatType.THUG);
        VillagerCombatData.cycle(v);
        assertEquals(VillagerCombatType.NONE, VillagerCombatData.getType(v));
    }

    @Test
    void raceNormalizingAndSanitize() {
        Host.start();
        // Spaces, hyphens, underscores and digits are dropped and the rest is lowercased; null, or
        // input with nothing left, falls back to human.
        assertEquals("frostdemon", VillagerCharacterData.normalizeRace("Frost Demon"));
        assertEquals("bioandroid", VillagerCharacterData.normalizeRace("Bio-Android_2"));
        assertEquals("human", VillagerCharacterData.normalizeRace(null));
        assertEquals("human", VillagerCharacterData.normalizeRace(" 42 "));
        Character c = new Character();
        c.setRace("Elf");
        c.setGender("FEMALE");
        c.setBodyType(0);
        c.setEyesType(20);
        c.setHairId(99);
        c.setActiveHeadBone("horns");
        c.setBodyColor("ab12cd");
        c.setHairColor("red");
        // The unknown race Elf becomes human: female is kept, body type 0 becomes 1, eyes 20
        // become 12, hair 99 becomes 7, horns is cleared, the body colour gains a # and upper
        // case, and red becomes #1A1A1A.
        VillagerCharacterData.sanitize(c);
        assertEquals("human female 1 12 0 7 false  #AB12CD #1A1A1A", look(c));
        c = new Character();
        c.setRace("Namekian");
        c.setGender("female");
        c.setEyesType(-3);
        c.setNoseType(4);
        c.setHairId(2);
        c.setHasSaiyanTail(true);
        c.setActiveHeadBone("crest");
        // Namekian drops gender and tail: eyes -3 become 0, nose 4 becomes 1, hair becomes -1, and
        // crest becomes antennae, the first head bone configured for the race.
        VillagerCharacterData.sanitize(c);
        assertEquals("namekian male 1 0 1 -1 false antennae #F2C9A0 #1A1A1A", look(c));
        assertEquals("saiyan male 1 0 0 0 true  #E8BE94 #101010", look(VillagerCharacterData.createForRace("saiyan", "")));
    }

    /**
     * An empty head bone leaves two adjacent spaces in the expected strings.
     */
    static String look(Character c) {
        return String.join(" ", c.getRaceName(), c.getGender(), "" + c.getBodyType(), "" + c.getEyesType(), "" + c.getNoseType(),
                "" + c.getHairId(), "" + c.isHasSaiyanTail(), c.getRenderableHeadBone(), c.getBodyColor(), c.getHairColor());
    }

    @Test
    void reconcileConfiguredForms() {
        Host host = Host.start();
        Villager v = host.spawnVillager(48, 64, 48);
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace("saiyan", "male"));
        ListTag forms = new ListTag();
        // For a saiyan, golden is not in the oozaru group and evolution is not a saiyan group; the
        // group match ignores case, and the entry with an empty group, :god, survives.
        for (String f : new String[]{"SUPER_SAIYAN:Super_Saiyan_2", "oozaru:golden", ":god", "evolution:final", "oozaru:oozaru"})
            forms.add(StringTag.m_129297_(f));
        v.getPersistentData().m_128365_("dmz_trained_forms", forms);
        VillagerTrainingData.setHudForm(v, 1, "oozaru", "oozaru");
        VillagerTrainingData.setHudForm(v, 2, "evolution", "final");
        VillagerTrainingData.setHudForm(v, 3, "", "god");
        // The second call finds nothing left to remove and returns false.
        assertTrue(VillagerTrainingData.reconcileConfiguredForms(v));
        assertFalse(VillagerTrainingData.reconcileConfiguredForms(v));
        assertEquals("[\"SUPER_SAIYAN:Super_Saiyan_2\", \":god\", \"oozaru:oozaru\"]",
                v.getPersistentData().m_128437_("dmz_trained_forms", 8).toString());
        assertEquals("oozaru", VillagerTrainingData.hudForm(v, 1));
        // A HUD slot whose form was removed has both its group and its form cleared.
        assertEquals("", VillagerTrainingData.hudGroup(v, 2) + VillagerTrainingData.hudForm(v, 2));
        assertEquals("god", VillagerTrainingData.hudForm(v, 3));
        // Switching to Namekian makes oozaru stale, so it leaves the list and slot 1 is emptied.
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace("namekian", ""));
        assertTrue(VillagerTrainingData.reconcileConfiguredForms(v));
        assertTrue(VillagerTrainingData.hasForm(v, "", "god"));
        assertFalse(VillagerTrainingData.hasForm(v, "oozaru", "oozaru"));
        assertEquals("", VillagerTrainingData.hudForm(v, 1));
    }

    @Test
    void civilizationJobMapping() {
        Host host = Host.start();
        Villager v = host.spawnVillager(48, 64, 48);
        CompoundTag t = v.getPersistentData();
        assertEquals("CIVILIAN NONE", jobAndOrder(v));
        v.m_34375_(v.m_7141_().m_35565_(VillagerProfession.f_35590_));
        // The home stays at the spawn point recorded by the first tick, even after the villager
        // moves to 60, 64, 60.
        v.m_6034_(60, 64, 60);
        assertEquals("FARMER NONE", jobAndOrder(v));
        assertEquals(new BlockPos(48, 64, 48), VillagerCivilizationData.getHome(v));
        v.m_34375_(v.m_7141_().m_35565_(new VillagerProfession("nitwit")));
        assertEquals("CIVILIAN NONE", jobAndOrder(v));
        t.m_128379_("dmz_village_guard", true);
        assertEquals("GUARD NONE", jobAndOrder(v));
        // Judge outranks guard and leader outranks judge; for the order, following outranks day
        // off.
        t.m_128379_("dmz_village_judge", true);
        assertEquals("JUDGE NONE", jobAndOrder(v));
        t.m_128379_("dmz_village_leader", true);
        t.m_128379_("dmz_day_off", true);
        assertEquals("LEADER DAY_OFF", jobAndOrder(v));
        t.m_128379_("dmz_following", true);
        assertEquals("LEADER FOLLOWING", jobAndOrder(v));
        // The enum name is accepted in any case but not with a space in place of the underscore,
        // and unmatched text gives CIVILIAN.
        assertEquals(VillagerJob.CIVILIAN, VillagerJob.parse("Royal Guard"));
        assertEquals(VillagerJob.ROYAL_GUARD, VillagerJob.parse("royal_guard"));
    }

    static String jobAndOrder(Villager v) {
        // Runs one AI tick so that the job and order reflect tags set just before the call.
        VillagerCivilizationAI.tick(v);
        return VillagerCivilizationData.getJob(v) + " " + VillagerCivilizationData.order(v);
    }
}
