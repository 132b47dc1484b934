/*
 * Tests teaching Ki techniques to villagers by chat. The first two tests set training points on
 * both villager and player, talk through NpcTalk, and check the reply, the learned skill and both
 * point totals. The last test checks how NpcSkillCatalog picks a technique out of free text and
 * tells a teaching offer from other talk.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.data.NpcPersonalityData.Type.LOYAL;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

class KiTeachingTest {
    @Test
    void taughtSkillIsLearnedPaidAndSynced() {
        NpcTalk w = new NpcTalk();
        // A loyal adult warrior two blocks east of the player, set up by NpcTalk.villager.
        Villager v = w.villager(2, 0, VillagerCombatType.WARRIOR, LOYAL, false);
        v.getPersistentData().m_128405_("dmz_training_points", 5);
        Host.stats(w.player).getResources().setTrainingPoints(20);
        assertTrue(w.say(v, "I want to teach you the Kamehameha").endsWith(": I mean... sure! Teach me Kamehameha. I'll start practicing it!"));
        assertTrue(VillagerTrainingData.hasSkill(v, "kamehameha"));
        // Teaching is paid by both sides: the villager's 5 points drop to 0 and the player's 20
        // drop to 10.
        assertEquals(0, VillagerTPData.get(v));
        assertEquals(10, Host.stats(w.player).getResources().getTrainingPoints());
        // Read from the client copy's dmz_trained_skills list to prove the new skill reached the
        // client.
        assertTrue(NpcTalk.client(v).m_128437_("dmz_trained_skills", 10).toString().contains("kamehameha"));
    }

    @Test
    void refusedTeachingLeavesSkillsAndPoints() {
        NpcTalk w = new NpcTalk();
        Villager v = w.villager(2, 0, VillagerCombatType.WARRIOR, LOYAL, false);
        Villager baby = w.villager(-2, 0, VillagerCombatType.NONE, LOYAL, true);
        v.getPersistentData().m_128405_("dmz_training_points", 3);
        Host.stats(w.player).getResources().setTrainingPoints(11);
        // A vague offer with no technique named gets a question back instead of a lesson.
        assertTrue(w.say(v, "I want to teach you something").endsWith("Which Ki technique did you want to teach me?"));
        // With only 3 points the villager turns Spirit Bomb down.
        assertTrue(w.say(v, "I wanna teach you the Spirit Bomb").endsWith("I need more training first."));
        assertFalse(VillagerTrainingData.hasSkill(v, "spirit_bomb"));
        assertEquals(3, VillagerTPData.get(v));
        assertEquals(11, Host.stats(w.player).getResources().getTrainingPoints());
        // Adds Ki Blast directly so the next offer hits the already-known reply; the hyphenated
        // ki-blast in the chat line still matches it.
        VillagerTrainingData.addSkill(v, new VillagerTrainingData.Skill("ki_blast", "Ki Blast", "", 10, 5, 20));
        assertTrue(w.say(v, "want to learn a ki-blast?").endsWith("I already know Ki Blast, but we can practice it together."));
        // A baby refuses even a technique named outright.
        assertTrue(w.say(baby, "I want to teach you Masenko").endsWith("I don't think I'm ready to learn Masenko yet."));
        assertFalse(VillagerTrainingData.hasSkill(baby, "masenko"));
        // No refusal touched either side's points.
        assertEquals(3, VillagerTPData.get(v));
        assertEquals(11, Host.stats(w.player).getResources().getTrainingPoints());
    }

    @Test
    void skillChoiceAndTeachingOffers() {
        // Each pair is a chat fragment and the catalog id mentioned() should find, or null when
        // nothing matches. Case and hyphen, space or underscore do not matter. With two techniques
        // named, ki_blast is expected, and generic wording such as energy attack also lands on
        // ki_blast.
        String[][] cases = {{"teach you the KI-BLAST", "ki_blast"}, {"final_flash", "final_flash"},
                {"a kamehameha and a ki blast", "ki_blast"}, {"the big bang attack", "big_bang_attack"},
                {"some energy attack", "ki_blast"}, {"how to guard", "guard"}, {"Special Beam Cannon", "special_beam_cannon"},
                {"something strong", null}, {null, null}};
        for (String[] c : cases) {
            NpcSkillCatalog.Entry e = NpcSkillCatalog.mentioned(c[0]);
            // The fragment doubles as the failure message.
            assertEquals(c[1], e == null ? null : e.id(), c[0]);
        }
        // Offers to teach and requests to learn both count as teaching offers.
        for (String s : new String[] {"Can I teach you?", "I WANNA LEARN", "want to learn a ki move", "learn a ki attack"})
            assertTrue(NpcSkillCatalog.isTeachingOffer(s), s);
        // Asking to be taught, the past tense learned, and null do not count.
        for (String s : new String[] {"teach me the kamehameha", "I learned a lot", null})
            assertFalse(NpcSkillCatalog.isTeachingOffer(s), String.valueOf(s));
    }
}
