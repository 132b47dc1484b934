/*
 * Tests hearts and relationship status between the player and villagers. Tests act either through
 * the bio screen with ClientInput or by sending RelationshipActionPacket and reading the server's
 * NpcRelationshipData state for this player. A refusal shows as an unchanged status, an untouched
 * inventory, or no new RelationshipStatePacket among those Host handled. Hearts are set directly
 * with NpcRelationshipData.add, and the cases walk the thresholds: rings and heart counts for
 * engaging and marrying, negative hearts and nearness for rivals, and gift values with the clamp
 * at plus or minus 1000. The last two tests check what the friends and bio screens draw.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;
import com.example.villagerreplacer.network.RelationshipStatePacket;
import com.example.villagerreplacer.registry.ModBlocks;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.Test;
import standin.ClientInput;
import standin.Host;

class RelationshipTest {
    final Host host = Host.start();
    final ServerPlayer p = host.spawnPlayer("Rel", 48, 64, 48);
    /**
     * This player's id, the key for every heart and status lookup below.
     */
    final UUID id = p.m_20148_();

    RelationshipTest() { host.addVillage(new BlockPos(48, 64, 48), 32); }

    /**
     * Spawns a female adult on the row z = 48; x sets its distance from the player, who stands at
     * x = 48.
     */
    Villager villager(String race, double x) {
        Villager v = host.spawnVillager(x, 64, 48);
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace(race, "female"));
        return v;
    }

    /**
     * Total count of the item across every slot, summing stack sizes.
     */
    static int count(SimpleContainer c, Item item) {
        int n = 0;
        for (int i = 0; i < c.m_6643_(); i++) if (c.m_8020_(i).m_150930_(item)) n += c.m_8020_(i).m_41613_();
        return n;
    }

    void give(Item item) { p.m_150109_().m_19173_(new ItemStack(item)); }

    /**
     * Slot -1 is passed for actions that use no inventory slot. Returns status and hearts as the
     * server holds them after one tick, for example NEUTRAL 500.
     */
    String send(Villager v, String action, int slot) {
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(v.m_19879_(), action, slot));
        host.tick();
        NpcRelationshipData.State s = NpcRelationshipData.get(v, id);
        return s.status() + " " + s.hearts();
    }

    /**
     * Counts RelationshipStatePacket messages Host has handled; a refused request sends none, so
     * an unchanged count shows the refusal.
     */
    long states() { return host.handled().stream().filter(m -> m instanceof RelationshipStatePacket).count(); }

    @Test
    void giftEngageAndMarryFromTheBioScreen() {
        Villager v = villager("human", 50);
        NpcRelationshipData.add(v, id, 40);
        p.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_));
        give(ModBlocks.ENGAGEMENT_RING.get());
        give(ModBlocks.WEDDING_RING.get());
        host.tick();
        host.rightClick(v);
        ClientInput.clickButton("BIO");
        host.tick();
        assertTrue(ClientInput.drawScreen().contains("RELATIONSHIP: NEUTRAL  40 / 1000 hearts"));
        ClientInput.clickButton("GIFT");
        // Clicks the spot that gifts the slot 0 item; its gift value of 25 takes hearts from 40 to
        // 65.
        ClientInput.clickAt(60, 160);
        host.tick();
        assertTrue(ClientInput.drawScreen().contains("RELATIONSHIP: NEUTRAL  65 / 1000 hearts"));
        assertEquals(0, count(p.m_150109_(), Items.f_42415_));
        // The gift moves into the villager's own inventory.
        assertEquals(1, count(v.m_35311_(), Items.f_42415_));
        // 65 + 935 = 1000 hearts, the cap, enough for both rings.
        NpcRelationshipData.add(v, id, 935);
        ClientInput.clickButton("ENGAGE");
        host.tick();
        assertTrue(ClientInput.drawScreen().contains("RELATIONSHIP: ENGAGED  1000 / 1000 hearts"));
        ClientInput.clickButton("MARRY");
        host.tick();
        assertTrue(ClientInput.drawScreen().contains("RELATIONSHIP: MARRIED  1000 / 1000 hearts"), ClientInput.drawScreen().get(0));
        // Both rings are used up by the two steps.
        assertEquals(0, count(p.m_150109_(), ModBlocks.ENGAGEMENT_RING.get()) + count(p.m_150109_(), ModBlocks.WEDDING_RING.get()));
    }

    @Test
    void ringsNeedHeartsEngagementAndRomance() {
        Villager v = villager("human", 50), namek = villager("namekian", 46);
        Item engagementRing = ModBlocks.ENGAGEMENT_RING.get(), weddingRing = ModBlocks.WEDDING_RING.get();
        host.tick();
        NpcRelationshipData.add(v, id, 500);
        // Without an engagement ring the request fails even with 500 hearts.
        assertEquals("NEUTRAL 500", send(v, "ENGAGE", -1));
        give(engagementRing);
        give(weddingRing);
        NpcRelationshipData.add(v, id, -1);
        // With both rings held, 499 hearts is one short.
        assertEquals("NEUTRAL 499", send(v, "ENGAGE", -1));
        NpcRelationshipData.add(v, id, 501);
        // Marrying before engagement is refused even at full hearts, and both rings stay.
        assertEquals("NEUTRAL 1000", send(v, "MARRY", -1));
        assertEquals(1, count(p.m_150109_(), engagementRing));
        assertEquals(1, count(p.m_150109_(), weddingRing));
        NpcRelationshipData.add(v, id, -500);
        // 500 hearts is enough to engage, and the engagement ring is consumed.
        assertEquals("ENGAGED 500", send(v, "ENGAGE", -1));
        assertEquals(0, count(p.m_150109_(), engagementRing));
        // Engaged at 500 hearts, marriage is still refused.
        assertEquals("ENGAGED 500", send(v, "MARRY", -1));
        NpcRelationshipData.add(v, id, 500);
        // With this field set on the player, the marriage goes through at 1000 hearts and the
        // wedding ring is not taken.
        p.m_150110_().f_35937_ = true;
        assertEquals("MARRIED 1000", send(v, "MARRY", -1));
        assertEquals(1, count(p.m_150109_(), weddingRing));

        give(engagementRing);
        NpcRelationshipData.add(namek, id, 1000);
        // A namekian refuses engagement even at 1000 hearts with a ring in hand.
        assertEquals("NEUTRAL 1000", send(namek, "ENGAGE", -1));
        // QUERY only asks for the state, so the client copy can be checked.
        send(namek, "QUERY", -1);
        assertFalse(RelationshipClientState.get(namek.m_19879_()).romanceAllowed());
        // Frost demons and babies are excluded too, while an adult human female is allowed.
        assertFalse(NpcRelationshipData.romanceAllowed(villager("frostdemon", 52)));
        Villager baby = host.spawnBaby(44, 64, 48);
        VillagerCharacterData.save(baby, VillagerCharacterData.createForRace("human", "female"));
        assertFalse(NpcRelationshipData.romanceAllowed(baby));
        assertTrue(NpcRelationshipData.romanceAllowed(v));
    }

    @Test
    void rivalNeedsNegativeHeartsAndNearness() {
        Villager v = villager("human", 50), far = villager("human", 60);
        host.tick();
        // Rivalry needs hearts below zero, so 0 is refused.
        assertEquals("NEUTRAL 0", send(v, "RIVAL", -1));
        NpcRelationshipData.add(v, id, -1);
        assertEquals("RIVAL -1", send(v, "RIVAL", -1));
        // At x = 60 the villager is 12 blocks off, and the request is dropped without any state
        // packet.
        NpcRelationshipData.add(far, id, -5);
        long before = states();
        send(far, "RIVAL", -1);
        assertEquals(before, states());
        assertEquals(NpcRelationshipData.Status.NEUTRAL, NpcRelationshipData.get(far, id).status());
        // Hearts clamp at -1000: -1 - 5000 would be -5001.
        assertEquals(-1000, NpcRelationshipData.add(v, id, -5000).hearts());
    }

    @Test
    void giftValuesClampAndRefusals() {
        // An empty stack is worth 0; plain items of uncommon and epic rarity are worth 12 and 50.
        assertEquals(0, NpcRelationshipData.giftValue(ItemStack.f_41583_));
        assertEquals(5, NpcRelationshipData.giftValue(new ItemStack(Items.f_42616_)));
        assertEquals(10, NpcRelationshipData.giftValue(new ItemStack(Items.f_42406_)));
        assertEquals(12, NpcRelationshipData.giftValue(new ItemStack(new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)))));
        assertEquals(25, NpcRelationshipData.giftValue(new ItemStack(Items.f_42415_)));
        assertEquals(50, NpcRelationshipData.giftValue(new ItemStack(new Item(new Item.Properties().m_41497_(Rarity.EPIC)))));

        Villager v = villager("human", 50);
        p.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_, 3));
        host.tick();
        NpcRelationshipData.add(v, id, 990);
        // 990 + 25 would be 1015, clamped to 1000, and one of the three items is taken.
        assertEquals("NEUTRAL 1000", send(v, "GIFT", 0));
        assertEquals(2, count(p.m_150109_(), Items.f_42415_));
        long before = states();
        // Refusals follow: no slot, slot 41, slot 5 which holds nothing, and a villager whose
        // first eight slots hold stacks of 64.
        send(v, "GIFT", -1);
        send(v, "GIFT", 41);
        send(v, "GIFT", 5);
        for (int i = 0; i < 8; i++) v.m_35311_().m_6836_(i, new ItemStack(Items.f_42616_, 64));
        send(v, "GIFT", 0);
        // None of them sent a state packet or took an item.
        assertEquals(before, states());
        assertEquals(2, count(p.m_150109_(), Items.f_42415_));
    }

    @Test
    void friendsScreenListsFriendshipsWithStatusAndPoints() {
        Villager v = villager("human", 50), a = villager("human", 44), b = villager("human", 46);
        a.m_6593_(Component.m_237113_("Ana"));
        b.m_6593_(Component.m_237113_("Bo"));
        // Bo is added first with fewer points, yet Ana with 50 is expected to be listed first.
        NpcFriendshipData.add(v, b, 12);
        NpcFriendshipData.add(v, a, 50);
        host.tick();
        host.rightClick(v);
        ClientInput.clickButton("BIO");
        ClientInput.clickButton("FRIENDS");
        List<String> s = ClientInput.drawScreen();
        int i = s.indexOf("Ana");
        // Each friend takes a name line followed by its status and points line.
        assertEquals(List.of("Ana", "Best Friend  •  50 pts", "Bo", "Friend  •  12 pts"), s.subList(i, i + 4));
    }

    @Test
    void bioShowsTheLiveProfileAndItsButtons() {
        Villager v = villager("human", 50);
        // The father name is set before the tick so it reaches the client before the bio opens.
        v.getPersistentData().m_128359_("dmz_father_name", "Bardock");
        host.tick();
        // The follow flags are set and the player moves 12 blocks away; ten seconds later the
        // villager is expected to be close again.
        v.getPersistentData().m_128379_("dmz_following", true);
        v.getPersistentData().m_128362_("dmz_follow_owner", id);
        p.m_6034_(48, 64, 60);
        host.tickSeconds(10);
        assertTrue(v.m_20280_(p) < 16);
        host.rightClick(v);
        ClientInput.clickButton("BIO");
        List<String> s = ClientInput.drawScreen();
        // A lone villager leads and judges its village (a warrior); Cords show its home.
        assertTrue(s.containsAll(List.of(v.m_7755_().getString(), "Human", "Female", "Adult", "Village Leader", "Following Rel", "Warrior",
                "Bardock", "None yet", "50, 64, 48")), s.toString());
        assertEquals(List.of("APPEARANCE", "FRIENDS", "BACK", "GIFT", "RIVAL", "ENGAGE", "MARRY"),
                Minecraft.m_91087_().f_91080_.standInWidgets().stream().map(w -> w.m_6035_().getString()).toList());
        // The bio redraws from live data: after m_21153_(7) a line starting with 7 / appears.
        v.m_21153_(7);
        host.tick();
        assertTrue(ClientInput.drawScreen().stream().anyMatch(l -> l.startsWith("7 / ")));
        // After m_146870_ the screen stays open and reports the NPC gone, and BACK still leads to
        // the menu.
        v.m_146870_();
        host.tick();
        assertTrue(ClientInput.drawScreen().contains("NPC is no longer available"));
        ClientInput.clickButton("BACK");
        assertEquals("== Villager ==", ClientInput.drawScreen().get(0));
    }
}
