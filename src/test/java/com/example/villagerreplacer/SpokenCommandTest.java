/*
 * Tests how villagers answer spoken orders. Each order goes in as chat, typed on the client screen
 * or sent through NpcTalk.say, and the test checks the reply text and the persistent-data keys the
 * order leaves behind, such as dmz_following, dmz_follow_owner and dmz_active_form. Every test
 * builds its own NpcTalk, so no state carries over between tests. Obedience odds for each
 * personality are measured over thousands of trials. The last test checks which melee animation
 * packet a starred reply sends.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.data.NpcPersonalityData.Type.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.data.NpcPersonalityData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.ClientInput;

class SpokenCommandTest {
    @Test
    void followOrderIsObeyedAnsweredAndSynced() {
        NpcTalk w = new NpcTalk();
        Villager v = w.owned(2, VillagerCombatType.WARRIOR, LOYAL);
        // The tick after the right click lets the interaction be handled before the client clicks
        // the CHAT button.
        w.host.rightClick(v);
        w.host.tick();
        ClientInput.clickButton("CHAT");
        ClientInput.type("Follow me!");
        ClientInput.pressEnter();
        // The reply does not appear at once, so the host is ticked, up to a budget of 5, until
        // some drawn screen line contains the loyal answer.
        assertTrue(w.host.tickUntil(() -> ClientInput.drawScreen().stream().anyMatch(l -> l.contains("All right.")), 5));
        assertTrue(v.getPersistentData().m_128471_("dmz_following"));
        assertEquals(w.player.m_20148_(), v.getPersistentData().m_128342_("dmz_follow_owner"));
        // Reading the same flag through NpcTalk.client proves the follow state reached the client
        // copy, not only the server.
        assertTrue(NpcTalk.client(v).m_128471_("dmz_following"));
    }

    @Test
    void eachCommandTakesEffect() {
        NpcTalk w = new NpcTalk();
        Villager v = w.owned(2, VillagerCombatType.WARRIOR, GULLIBLE);
        // d is the villager's live tag, so each assertion below sees the state left by the reply
        // just before it.
        CompoundTag d = v.getPersistentData();
        // A GULLIBLE villager answers "Uhm... okay?" where a LOYAL one says "All right.". Replies
        // carry a speaker prefix, so only the ending is compared.
        assertTrue(w.say(v, "Come with me").endsWith(": Uhm... okay?"));
        assertTrue(d.m_128471_("dmz_following"));
        assertTrue(w.say(v, "stop following me").endsWith("Uhm... okay? I'll stay here."));
        assertFalse(d.m_128471_("dmz_following"));
        // Stopping removes the owner key as well as clearing the flag.
        assertFalse(d.m_128403_("dmz_follow_owner"));
        assertTrue(w.say(v, "guard me").endsWith("I'll protect you."));
        assertTrue(VillagerCharacterData.isSquadMemberOf(v, w.player.m_20148_()));
        // The HUD slot 1 form is read first because powering up must make exactly that form the
        // active one.
        String form = VillagerTrainingData.hudForm(v, 1);
        assertFalse(form.isBlank());
        assertTrue(w.say(v, "Power up!").endsWith("*powers up* Uhm... okay?"));
        assertEquals(form, d.m_128461_("dmz_active_form"));
        assertTrue(w.say(v, "Return to base form").endsWith("Returning to base form."));
        assertEquals("", d.m_128461_("dmz_active_form"));
        // With the slot 1 form removed there is nothing to transform into, so the next order is
        // refused with a reason.
        d.m_128473_("dmz_hud_form_1");
        assertTrue(w.say(v, "transform").endsWith("I can't transform. I don't have a usable form yet."));
        // No monster has been spawned yet, so an attack order finds no target.
        assertTrue(w.say(v, "Attack!").endsWith("Attack what? I don't see a threat nearby."));
        // A remark that holds no order gets an empty reply.
        assertEquals("", w.say(v, "You look like a fighter"));
        // Two monsters are spawned, and the one at x 54 must become the target rather than the one
        // at x 60.
        w.host.spawnMonster(60, 64, 48);
        Monster near = w.host.spawnMonster(54, 64, 48);
        assertTrue(w.say(v, "Get them!").endsWith("I'm on it!"));
        assertSame(near, v.m_5448_());
    }

    @Test
    void thugRefusesInItsPersonalitysWords() {
        NpcTalk w = new NpcTalk();
        // Replies and types are paired by index: STUBBORN, GULLIBLE and CAUTIOUS thugs each refuse
        // in their own words, and none of them starts following.
        List<String> replies = List.of("Why should I? You could kidnap me.", "No. I'm not taking orders from you.",
                "I don't know... that doesn't sound safe.");
        List<NpcPersonalityData.Type> types = List.of(STUBBORN, GULLIBLE, CAUTIOUS);
        for (int i = 0; i < 3; i++) {
            Villager v = w.owned(2 + 2 * i, VillagerCombatType.THUG, types.get(i));
            // The type name labels the assertion, so a failure shows which personality answered
            // wrongly.
            assertTrue(w.say(v, "follow me").endsWith(replies.get(i)), types.get(i).name());
            assertFalse(v.getPersistentData().m_128471_("dmz_following"));
        }
    }

    @Test
    void obedienceChancesByPersonality() {
        NpcTalk w = new NpcTalk();
        Villager v = w.villager(2, 0, VillagerCombatType.WARRIOR, STUBBORN, false);
        // Rows follow Type ordinal order. Column 0 holds the percent chance with the last obeys
        // argument false, and column 1 with it true.
        int[][] chance = {{25, 10}, {92, 65}, {82, 70}, {50, 20}};
        for (NpcPersonalityData.Type t : NpcPersonalityData.Type.values()) {
            v.getPersistentData().m_128359_(NpcPersonalityData.KEY, t.name());
            for (int h = 0; h < 2; h++) {
                int yes = 0;
                // 4000 trials divided by 40 give a percent: for example, 1000 yes answers become
                // 25.0, which must lie within 3.5 points of the table value.
                for (int i = 0; i < 4000; i++) if (NpcPersonalityData.obeys(v, w.player, h == 1)) yes++;
                assertEquals(chance[t.ordinal()][h], yes / 40.0, 3.5, t + " hostile " + h);
            }
        }
        v.getPersistentData().m_128359_(NpcPersonalityData.KEY, "NOBODY");
        // get is evaluated before the key is read back, so this shows get replaces the
        // unrecognized name with a valid type and stores it.
        assertEquals(NpcPersonalityData.get(v).name(), v.getPersistentData().m_128461_(NpcPersonalityData.KEY));
        v.getPersistentData().m_128359_(NpcPersonalityData.KEY, STUBBORN.name());
        v.getPersistentData().m_128362_("dmz_father_uuid", w.player.m_20148_());
        // Even a STUBBORN villager obeys in all 200 trials with the hostile flag set when
        // dmz_father_uuid matches the player.
        for (int i = 0; i < 200; i++) assertTrue(NpcPersonalityData.obeys(v, w.player, true));
        v.getPersistentData().m_128473_("dmz_father_uuid");
        VillagerCharacterData.joinSquad(v, w.player.m_20148_());
        // Squad membership alone gives the same certain obedience after the father key is removed.
        for (int i = 0; i < 200; i++) assertTrue(NpcPersonalityData.obeys(v, w.player, true));
        Villager c = w.villager(4, 0, VillagerCombatType.WARRIOR, CAUTIOUS, false);
        // With a limit of -1, split keeps trailing empty pieces, so the piece count minus one is
        // the number of "sound safe" refusals. For example, "a sound safe b sound safe" splits
        // into 3 pieces, which counts 2 refusals.
        int attackRefused = w.say(c, "attack", 200).split("sound safe", -1).length - 1;
        int stayRefused = w.say(c, "stay here", 200).split("sound safe", -1).length - 1;
        // 130 of 200 separates the two orders: attack must be refused more often than that and
        // stay here less often.
        assertTrue(attackRefused > 130 && stayRefused < 130, attackRefused + " / " + stayRefused);
    }

    @Test
    void repliesPlayTheirFirstKnownAction() {
        NpcTalk w = new NpcTalk();
        Villager v = w.villager(2, 0, VillagerCombatType.NONE, LOYAL, false);
        // Each case pairs a reply with the expected "animation duration" text. Only the first
        // recognised starred action plays: waves has no animation, so "*waves* then *sits down*"
        // plays sit. "Meditates" with a capital letter still matches, and text without asterisks
        // plays nothing.
        String[][] cases = {{"*waves* then *sits down*", "base.sit 60"}, {"*blocks then sits*", "base.block 42"},
                {"*Meditates quietly*", "base.meditation 60"}, {"*takes a bite*", "base.eat 42"},
                {"*waves* hello", ""}, {"sits down", ""}};
        for (String[] c : cases) {
            // n marks how many messages had been handled before, so only packets produced by this
            // play call are compared.
            int n = w.host.handled().size();
            NpcDialogueActions.play(v, c[0]);
            // One tick lets the queued packet be handled before it is inspected.
            w.host.tick();
            List<Object> got = w.host.handled();
            assertEquals(c[1], got.subList(n, got.size()).stream().filter(VillagerMeleeAnimationPacket.class::isInstance)
                    .map(VillagerMeleeAnimationPacket.class::cast).map(p -> p.animation() + " " + p.durationTicks())
                    .collect(Collectors.joining(",")), c[0]);
        }
    }
}
