/*
 * Tests a player's family life with villagers end to end through Host. Each test gets a player
 * named Dad at the centre of a village, plus villagers whose race and gender are saved as
 * character data. It then acts either through the client screens with ClientInput or by sending
 * packets over NetworkHandler.CHANNEL and reading the player's last message. Fatherhood is only
 * the dmz_father_uuid entry in a child's persistent data, and naming a child or changing its data
 * hinges on it. Having a baby instead hinges on a MARRIED status set through NpcRelationshipData,
 * on race and sex, and on a wait between births.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.*;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.ClientInput;
import standin.Host;

/**
 * JUnit builds a new instance for each test method, so every test gets its own Host, player and
 * village from these field initialisers and the constructor.
 */
class FamilyTest {
    final Host host = Host.start();
    final ServerPlayer p = host.spawnPlayer("Dad", 48, 64, 48);

    /**
     * Registers a village centred on the player's spawn point before any test body runs.
     */
    FamilyTest() { host.addVillage(new BlockPos(48, 64, 48), 32); }

    /**
     * Spawns an adult or baby two blocks east of the player and saves a fresh Character for the
     * race and gender onto it, so later reads see that race.
     */
    Villager villager(String race, String gender, boolean baby) {
        Villager v = baby ? host.spawnBaby(50, 64, 48) : host.spawnVillager(50, 64, 48);
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace(race, gender));
        return v;
    }

    /**
     * Always a saiyan male baby; the father tag is what the naming and data-update paths check for
     * ownership.
     */
    Villager child(boolean mine) {
        Villager c = villager("saiyan", "male", true);
        // Writes this player's id under dmz_father_uuid; without it the child counts as someone
        // else's.
        if (mine) c.getPersistentData().m_128362_("dmz_father_uuid", p.m_20148_());
        return c;
    }

    /**
     * Sends as the client, ticks once so the server handles it, and returns the newest message
     * recorded for the player, or an empty string when there is none. If this packet produced no
     * message, an earlier one is returned.
     */
    String told(Object packet) {
        NetworkHandler.CHANNEL.sendToServer(packet);
        host.tick();
        List<String> r = Host.received(p);
        return r.isEmpty() ? "" : r.get(r.size() - 1);
    }

    /**
     * Finds the first Villager passing m_6162_ that carries a dmz_father_uuid entry, or returns
     * null. The marriage tests create no child() villagers, so a match there is one the server
     * produced.
     */
    Villager baby() {
        return host.level.standInEntities().stream().filter(e -> e instanceof Villager v && v.m_6162_()
                && v.getPersistentData().m_128403_("dmz_father_uuid")).map(e -> (Villager) e).findFirst().orElse(null);
    }

    @Test
    void fatherNamesHisChildFromTheBio() {
        Villager c = child(true);
        // One tick before the right-click so the client side has the child and its father tag.
        host.tick();
        host.rightClick(c);
        ClientInput.clickButton("BIO");
        ClientInput.clickButton("NAME CHILD");
        // Empties the name box first so only Gohan is submitted.
        ClientInput.clearBox();
        ClientInput.type("Gohan");
        ClientInput.clickButton("SAVE NAME");
        host.tick();
        assertEquals("Gohan", c.m_7755_().getString());
        assertEquals("[overlay] Your child is now named Gohan.", Host.received(p).get(Host.received(p).size() - 1));
    }

    @Test
    void onlyTheFatherNamesAndNeverBlank() {
        Villager other = child(false), mine = child(true);
        host.tick();
        String name = other.m_7755_().getString();
        host.rightClick(other);
        ClientInput.clickButton("BIO");
        // Someone else's child shows no NAME CHILD button, so clickButton throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ClientInput.clickButton("NAME CHILD"));
        // Sending the packet directly skips the screen, and the server must still refuse it and
        // leave the name as it was.
        assertEquals("[overlay] Only this child's father can choose their name.", told(new RenameChildPacket(other.m_19879_(), "Trunks")));
        assertEquals(name, other.m_7755_().getString());
        name = mine.m_7755_().getString();
        // A name of only spaces counts as blank and is refused even for the father.
        assertEquals("[overlay] Enter a name for your child.", told(new RenameChildPacket(mine.m_19879_(), "   ")));
        assertEquals(name, mine.m_7755_().getString());
    }

    @Test
    void marriedPlayerHasAChild() {
        Villager wife = villager("saiyan", "female", false);
        NpcRelationshipData.status(wife, p.m_20148_(), NpcRelationshipData.Status.MARRIED);
        host.tickSeconds(1);
        String said = told(new ProduceVillagerPacket(wife.m_19879_()));
        Villager c = baby();
        // The reply names the wife and the new baby as the server has named them.
        assertEquals("[overlay] You and " + wife.m_7755_().getString() + " have a baby: " + c.m_7755_().getString() + ".", said);
        assertEquals("saiyan", VillagerCharacterData.displayRace(c));
        // A saiyan mother gives a child flagged dmz_half_saiyan; the next test expects the flag
        // off with a human mother.
        assertTrue(c.getPersistentData().m_128471_("dmz_half_saiyan"));
        assertEquals(p.m_20148_(), c.getPersistentData().m_128342_("dmz_follow_owner"));
        assertEquals("Dad", c.getPersistentData().m_128461_("dmz_father_name"));
    }

    @Test
    void childNeedsMarriageRomanceOppositeSexAndWaits() {
        // Three married candidates: the human wife qualifies, the man fails with the message about
        // having a child together, and the namekian fails on race alone.
        Villager wife = villager("human", "female", false), man = villager("human", "male", false), namek = villager("namekian", "male", false);
        for (Villager v : List.of(wife, man, namek)) NpcRelationshipData.status(v, p.m_20148_(), NpcRelationshipData.Status.MARRIED);
        Villager single = villager("human", "female", false);
        host.tickSeconds(1);
        assertTrue(told(new ProduceVillagerPacket(single.m_19879_())).startsWith("[overlay] You must be married to "));
        assertTrue(told(new ProduceVillagerPacket(namek.m_19879_())).endsWith(" cannot have a child."));
        assertTrue(told(new ProduceVillagerPacket(man.m_19879_())).endsWith(" cannot have a child together."));
        // None of the refusals produced a baby.
        assertNull(baby());
        told(new ProduceVillagerPacket(wife.m_19879_()));
        assertFalse(baby().getPersistentData().m_128471_("dmz_half_saiyan"));
        // Asking again straight away is refused with a wait message, so a wait starts after each
        // birth.
        assertEquals("[overlay] You must wait before having another child.", told(new ProduceVillagerPacket(wife.m_19879_())));
    }

    @Test
    void fatherUpdatesHisChildsDataButNotItsRace() {
        Villager mine = child(true), other = child(false);
        host.tick();
        Character ch = VillagerCharacterData.createForRace("human", "female");
        ch.setHairColor("#123456");
        // A non-father's update is refused, and the child keeps its male gender.
        assertEquals("[overlay] Only this child's father can change their data.", told(new UpdateChildDataPacket(other.m_19879_(), ch.save())));
        assertEquals("male", VillagerCharacterData.get(other).getGender());
        // The packet carries a human female character, yet the expected result takes the gender
        // and hair colour while keeping the race saiyan.
        assertEquals("[overlay] Your child's data has been updated.", told(new UpdateChildDataPacket(mine.m_19879_(), ch.save())));
        // The client-side entity with the same id must show the same data, proving the change was
        // synced.
        Villager copy = (Villager) Minecraft.m_91087_().f_91073_.m_6815_(mine.m_19879_());
        for (Villager v : List.of(mine, copy)) {
            Character now = VillagerCharacterData.get(v);
            assertEquals(List.of("saiyan", "female", "#123456"), List.of(now.getRaceName(), now.getGender(), now.getHairColor()));
        }
    }
}
