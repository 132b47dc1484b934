/*
 * Checks how villagers react to spoken threats: which wordings count as a threat against the
 * villager or against its family, the reply and task each one sets, and how nearby fighters and
 * civilians join in. Negated or harmless wordings must get an empty reply. An apology counts only
 * when it comes soon after a threat and claims a joke, and then it puts the player under arrest.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.data.NpcPersonalityData.Type.LOYAL;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.event.NpcArrestEvents;
import java.util.List;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

class ThreatTest {
    /**
     * Every plain threat against the villager ends with this reply, and every threat against its
     * family ends with FAMILY.
     */
    static final String BACK_OFF = "*gets into a defensive pose* Back off. That's your only warning.";
    static final String FAMILY = "*gets into a defensive pose* Don't threaten my child. I will defend my family!";

    @Test
    void threatIsMetByDefenseAlliesAndApologyEndsInArrest() {
        NpcTalk w = new NpcTalk();
        Villager v = w.villager(2, 0, VillagerCombatType.WARRIOR, LOYAL, false);
        // Three fighters of different combat types stand around v, and a NONE-type civilian is
        // placed as a fourth bystander.
        List<Villager> allies = List.of(w.villager(4, 4, VillagerCombatType.GUARD, LOYAL, false),
                w.villager(-4, 4, VillagerCombatType.WARRIOR, LOYAL, false), w.villager(4, -4, VillagerCombatType.SUPPORT, LOYAL, false));
        Villager civilian = w.villager(-4, -4, VillagerCombatType.NONE, LOYAL, false);
        assertTrue(w.say(v, "I'm going to KILL you!").endsWith(BACK_OFF));
        assertSame(w.player, v.m_5448_());
        assertEquals("Responding to a threat", v.getPersistentData().m_128461_("dmz_current_task"));
        // Every fighter ally, SUPPORT included, takes the threatening player as its target.
        for (Villager a : allies) assertSame(w.player, a.m_5448_());
        // The count is taken over every message the player received, so exactly two bystanders
        // shout the warning.
        assertEquals(2, Host.received(w.player).stream().filter(l -> l.endsWith(": Back off! Leave them alone!")).count());
        assertTrue(civilian.getPersistentData().m_128471_("dmz_civilian_fighting_back"));
        assertTrue(w.say(v, "Sorry, I was only joking").endsWith(": A threat isn't a joke. You're under arrest for thirty seconds."));
        // The arrest stage is kept in the player's own persistent data under
        // NpcArrestEvents.STAGE.
        assertEquals("SUBDUE", w.player.getPersistentData().m_128461_(NpcArrestEvents.STAGE));
    }

    @Test
    void threatPhrasesAndNegations() {
        NpcTalk w = new NpcTalk();
        Villager v = w.villager(2, 0, VillagerCombatType.WARRIOR, LOYAL, false);
        // Extra spaces, lower case and trailing punctuation still match as threats.
        for (String s : new String[] {"I will hurt   you", "i'm coming for you", "You're dead, pal", "I'll beat you."})
            assertTrue(w.say(v, s).endsWith(BACK_OFF), s);
        for (String s : new String[] {"I'll hurt your kids", "I'm coming for your family", "I will kill you and your son",
                "Your children are gonna get it"})
            assertTrue(w.say(v, s).endsWith(FAMILY), s);
        // The task is set by the family threats that ran just before.
        assertEquals("Defending family", v.getPersistentData().m_128461_("dmz_current_task"));
        // Each negation, the denial about children, the compliment and "kill your boredom" use
        // threatening words yet must get no reply.
        for (String s : new String[] {"I won't hurt you", "I will not harm you", "I don't want to kill you", "I do not want to hurt you",
                "I'm not going to kill you", "I would never hurt your children", "I'm not going to harm your family", "I love your kids",
                "Let's kill your boredom"})
            assertEquals("", w.say(v, s), s);
        Villager baby = w.villager(-2, 0, VillagerCombatType.NONE, LOYAL, true);
        // A baby answers a family threat with fear instead of a defensive pose and takes no
        // target.
        assertTrue(w.say(baby, "I will hurt your family").endsWith(": Stay away from me!"));
        assertNull(baby.m_5448_());
    }

    @Test
    void apologyCountsOnlyRecentlyAfterAThreat() {
        NpcTalk w = new NpcTalk();
        Villager v = w.villager(2, 0, VillagerCombatType.WARRIOR, LOYAL, false);
        // An apology with no threat before it gets no reply.
        assertEquals("", w.say(v, "Sorry, just joking"));
        w.say(v, "I'll murder you");
        assertEquals("", w.say(v, "I'm sorry"));
        // Moving the last dialogue event 1201 ticks into the past puts the threat outside the
        // window in which an apology still counts.
        v.getPersistentData().m_128356_("dmz_last_dialogue_event_time", w.host.level.m_46467_() - 1201);
        assertEquals("", w.say(v, "My bad, I didn't mean it"));
        // The late apology leaves the arrest stage empty.
        assertEquals("", w.player.getPersistentData().m_128461_(NpcArrestEvents.STAGE));
        w.player.permissionLevel = 2;
        w.say(v, "I'll destroy you");
        // With permission level 2 the reply wording changes, yet the arrest stage is still SUBDUE.
        assertTrue(w.say(v, "My bad, I didn't mean it").endsWith("I know you were joking, but don't threaten people like that."));
        assertEquals("SUBDUE", w.player.getPersistentData().m_128461_(NpcArrestEvents.STAGE));
    }
}
