/*
 * Drives the mod's packets the way a client would, through NetworkHandler.CHANNEL followed by one
 * tick, then checks the villager's server data and its client copy. host, player, start, spawn, pd
 * and client come from ScreensTest. Tests cover command orders and their father and squad limits,
 * designing, laying and hatching a Namekian egg, training forms with training points, keeping the
 * client copy equal to the server payload, refusing client-bound messages on the server, and the
 * string length limits on each packet.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.ScreensTest.*;
import static com.example.villagerreplacer.data.VillagerCharacterData.*;
import static org.junit.jupiter.api.Assertions.*;
import static standin.ClientInput.*;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.*;
import com.example.villagerreplacer.registry.ModBlocks;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

class VillagerPacketsTest {
    static void send(Object... msgs) {
        for (Object m : msgs) NetworkHandler.CHANNEL.sendToServer(m);
        // All messages are sent before a single tick, so their handlers run in order before any
        // assertion.
        host.tick();
    }

    /**
     * Every command carries super_saiyan_2 and super_saiyan as its form fields. force_form and
     * assign_form_slot_2 use super_saiyan_2.
     */
    static VillagerCommandPacket cmd(Villager v, String command) { return new VillagerCommandPacket(v.m_19879_(), command, "super_saiyan_2", "super_saiyan"); }

    static TrainVillagerPacket train(Villager v, String group, String form) { return new TrainVillagerPacket(v.m_19879_(), group, form); }

    /**
     * Counts the client sync messages handled so far, so a test can measure how many a batch of
     * commands produced.
     */
    static long syncs() { return host.handled().stream().filter(m -> m instanceof VillagerReplacerClientSync).count(); }

    /**
     * Matches the prefix the host gives overlay messages it delivers to the player.
     */
    static String overlay(String text) { return "[overlay] " + text; }

    @Test
    void commandsObeyedAndShownOnTheClient() {
        Villager v = start("saiyan", "male");
        VillagerTrainingData.addForm(v, "super_saiyan", "super_saiyan_2");
        VillagerCombatType type = VillagerCombatData.getType(v);
        send(cmd(v, "invite_squad"), cmd(v, "follow"), cmd(v, "force_form"), cmd(v, "assign_form_slot_2"), cmd(v, "cycle_combat"), cmd(v, "day_off"));
        CompoundTag c = pd(client(v));
        assertTrue(isSquadMemberOf(v, player.m_20148_()) && c.m_128471_("dmz_squad_member") && c.m_128471_("dmz_following"));
        assertEquals(player.m_20148_(), c.m_128342_("dmz_follow_owner"));
        // cycle_combat moves the combat type to type.next(), and force_form also plays the
        // ssj_transform melee animation.
        assertEquals(List.of("super_saiyan_2", "super_saiyan_2", type.next().name(), "ssj_transform"), List.of(c.m_128461_("dmz_active_form"),
                c.m_128461_("dmz_hud_form_2"), c.m_128461_("dmz_combat_type"), c.m_128461_("dmz_npc_melee_animation")));
        assertTrue(pd(v).m_128471_("dmz_day_off"));
        send(cmd(v, "stay"), cmd(v, "base_form"), cmd(v, "leave_squad"));
        // stay, base_form and leave_squad undo the squad, follow and form state on the client
        // copy.
        assertFalse(c.m_128471_("dmz_squad_member") || c.m_128471_("dmz_following") || c.m_128403_("dmz_follow_owner"));
        assertEquals("", c.m_128461_("dmz_active_form"));
    }

    @Test
    void commandsKeepFatherAndSquadRules() {
        Villager v = start("saiyan", "male"), baby = spawn(46, "namekian", "", true);
        pd(baby).m_128362_("dmz_father_uuid", UUID.randomUUID());
        joinSquad(v, UUID.randomUUID());
        host.tick();
        long before = syncs();
        // The baby has another father and v is in another player's squad, so follow and
        // leave_squad are both refused. Only request_sync produces a sync message.
        send(cmd(baby, "follow"), cmd(v, "follow"), cmd(v, "leave_squad"), cmd(v, "request_sync"));
        assertEquals(before + 1, syncs());
        assertFalse(pd(baby).m_128471_("dmz_following") || pd(v).m_128471_("dmz_following"));
        assertTrue(isSquadMember(v));
        leaveSquad(v);
        pd(baby).m_128362_("dmz_father_uuid", player.m_20148_());
        // The baby now has this player as father. Unlike in the first test, v was never taught
        // super_saiyan_2, so force_form leaves its active form empty and jump sends no sync.
        send(cmd(baby, "follow"), cmd(v, "force_form"), cmd(v, "jump"));
        // The follow command's sync, then the one for the baby's new task.
        assertEquals(before + 3, syncs());
        assertTrue(pd(baby).m_128471_("dmz_following"));
        assertEquals("", pd(v).m_128461_("dmz_active_form"));
    }

    @Test
    void namekianEggDesignedLaidAndHatched() {
        start("human", "male");
        Host.stats(player).getCharacter().setRace("namekian");
        // Key 78 is the mod's Namekian egg key, as its key mapping shows, and pressing it opens
        // the egg screen.
        pressKey(78);
        host.tick();
        retype(0, "Nail Jr");
        // Each button click moves its setting on by one, so body and eyes become 1, and the
        // antennae detail becomes antennae_long.
        clickButton("Body: 0");
        clickButton("Eyes: 0");
        clickButton("Head detail: antennae");
        // The colour typed without a hash is stored as "#123456".
        retype(1, "123456");
        clickButton("CREATE EGG");
        host.tick();
        assertTrue(egg());
        // The egg sits at y 64 and the player now stands at 65.
        assertEquals(65.0, player.m_20186_());
        host.tickSeconds(59);
        assertTrue(egg());
        // The egg is still there after 59 seconds and has hatched by 60.
        host.tickSeconds(1);
        assertFalse(egg());
        Villager child = child();
        Character c = get(child);
        assertEquals(List.of("Nail Jr", "namekian", 1, 1, "antennae_long", "#123456"), List.of(child.m_7755_().getString(), c.getRaceName(),
                c.getBodyType(), c.getEyesType(), c.getRenderableHeadBone(), c.getBodyColor()));
        assertEquals(player.m_20148_(), pd(child).m_128342_("dmz_father_uuid"));
        player.m_6021_(60, 64, 48);
        double far = child.m_20280_(player);
        host.tickSeconds(5);
        assertTrue(child.m_20280_(player) < far, "the child walks toward its father");
    }

    static boolean egg() { return host.level.m_8055_(new BlockPos(48, 64, 48)).m_60734_() == ModBlocks.NAMEKIAN_EGG.get(); }

    static Villager child() {
        // Returns the first baby villager in the level, or null when none has hatched.
        for (Entity e : host.level.standInEntities()) if (e instanceof Villager v && v.m_6162_()) return v;
        return null;
    }

    @Test
    void eggChecksRaceCooldownAndRoom() {
        start("human", "male");
        pressKey(78);
        host.tick();
        clickButton("CREATE EGG");
        host.tick();
        assertFalse(egg());
        // "Namek" is accepted as a Namekian race.
        Host.stats(player).getCharacter().setRace("Namek");
        // The packet's character is invalid for a Namekian: saiyan race, eyes 9 and colour "zz".
        // The hatched child shows race namekian, eyes 4, colour #72C96B and the name "Namekian
        // Child" in place of the empty one.
        Character bad = new Character();
        bad.setRace("saiyan");
        bad.setEyesType(9);
        bad.setBodyColor("zz");
        CreateNamekianEggPacket packet = new CreateNamekianEggPacket("", bad.save());
        send(packet);
        // The second send hits the cooldown, and clearing the cooldown and moving the player then
        // leads to the no-room refusal.
        send(packet);
        player.getPersistentData().m_128473_("dmz_namekian_egg_cooldown");
        player.m_6021_(48, 64, 48);
        send(packet);
        // The first message comes from the button press while the player was still human.
        assertEquals(List.of(overlay("Only a Namekian player can create this egg. Your DMZ race was not recognized as Namekian."),
                overlay("A Namekian egg has been created. It will hatch in one minute."), overlay("You must wait before creating another Namekian egg."),
                overlay("There is no room directly beneath you for the egg.")), Host.received(player));
        host.tickSeconds(60);
        Character c = get(child());
        assertEquals(List.of("Namekian Child", "namekian", 4, "#72C96B"), List.of(child().m_7755_().getString(), c.getRaceName(), c.getEyesType(), c.getBodyColor()));
    }

    @Test
    void trainingAFormSpendsPointsAndShowsTheTransformation() {
        Villager v = start("saiyan", "male");
        pd(v).m_128405_("dmz_training_points", 100);
        Host.stats(player).getResources().setTrainingPoints(200);
        send(train(v, "super_saiyan", "super_saiyan_2"));
        assertTrue(VillagerTrainingData.hasForm(v, "super_saiyan", "super_saiyan_2"));
        // The form costs 250, as the refusal in the next test shows: the villager's 100 points are
        // used first, then 150 of the player's 200, leaving 0 and 50.
        assertEquals(List.of(0, 50), List.of(VillagerTPData.get(v), Host.stats(player).getResources().getTrainingPoints()));
        assertEquals("ssj_transform", pd(client(v)).m_128461_("dmz_npc_ki_animation"));
        assertTrue(Host.received(player).contains(overlay(v.m_7755_().getString() + " learned super_saiyan_2.")));
    }

    @Test
    void trainingRefusals() {
        Villager v = start("saiyan", "male"), baby = spawn(46, "saiyan", "", true);
        Host.stats(player).getResources().setTrainingPoints(240);
        VillagerTrainingData.addForm(v, "super_saiyan", "super_saiyan");
        String n = v.m_7755_().getString();
        // Four refusals in turn: a baby, a form outside the saiyan groups, a form already known,
        // and 240 points against a cost of 250. The player's points stay unchanged.
        send(train(baby, "super_saiyan", "super_saiyan_2"), train(v, "namekian_forms", "giant"),
                train(v, "super_saiyan", "super_saiyan"), train(v, "super_saiyan", "super_saiyan_2"));
        assertEquals(List.of(overlay(baby.m_7755_().getString() + " is too young to train a form."), overlay(n + " cannot learn that form: it is not a saiyan form."),
                overlay(n + " already knows super_saiyan."), overlay("Not enough training points to teach super_saiyan_2 (needs 250).")), Host.received(player));
        assertEquals(240, Host.stats(player).getResources().getTrainingPoints());
        assertFalse(VillagerTrainingData.hasForm(v, "super_saiyan", "super_saiyan_2"));
    }

    @Test
    void clientCopyShowsTheServerState() {
        Villager v = start("majin", "female");
        pd(v).m_128362_("dmz_father_uuid", player.m_20148_());
        pd(v).m_128405_("dmz_training_points", 7);
        VillagerClothingData.setAll(v, "", "dragonminez:evil_buu_armor_chestplate", "", "");
        setActiveForm(v, "majin_forms", "kid");
        pd(v).m_128359_("dmz_model", "slim");
        v.m_35311_().m_19173_(new ItemStack(Items.f_42415_, 2));
        send(cmd(v, "follow"));
        // After a sync, the payload built from the client copy must equal the one built from the
        // server entity.
        assertEquals(VillagerSyncPayload.create(v), VillagerSyncPayload.create(client(v)));
        pd(v).m_128473_("dmz_father_uuid");
        send(cmd(v, "stay"));
        assertEquals(VillagerSyncPayload.create(v), VillagerSyncPayload.create(client(v)));
        TrainVillagerPacket.playTransformation(v, "transform");
        // The packet sends a speed of 0.01, and the client stores it as 0.15.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> v), new VillagerMeleeAnimationPacket(v.m_19879_(), "punch", 0.01F, 1));
        host.tick();
        CompoundTag c = pd(client(v));
        int now = client(v).f_19797_;
        // On the client the ki animation lasts until 40 ticks from now and the melee animation
        // until 6 ticks from now.
        assertEquals(List.of("transform", "punch", true, now + 40L, now + 6L), List.of(c.m_128461_("dmz_npc_ki_animation"),
                c.m_128461_("dmz_npc_melee_animation"), c.toString().contains("dmz_npc_melee_speed:0.15f"), c.m_128454_("dmz_npc_ki_until"), c.m_128454_("dmz_npc_melee_until")));
    }

    @Test
    void clientBoundMessagesRefusedOnTheServer() {
        Villager v = start("human", "male");
        // Client-bound messages sent to the server are refused, and each refusal is recorded with
        // its direction.
        send(new VillagerReplacerClientSync(v.m_19879_(), VillagerSyncPayload.create(v)), new VillagerMeleeAnimationPacket(v.m_19879_(), "x", 1, 9), new VillagerKiAnimationPacket(v.m_19879_(), "x", true, 9));
        assertEquals(List.of("VillagerReplacerClientSync on PLAY_TO_SERVER", "VillagerMeleeAnimationPacket on PLAY_TO_SERVER",
                "VillagerKiAnimationPacket on PLAY_TO_SERVER"), host.refused());
    }

    @Test
    void packetStringCaps() {
        Villager v = start("human", "male");
        int id = v.m_19879_();
        // The limits are 32 characters for the egg name and the command, 64 for the form strings
        // and 128 for each clothing slot. Strings exactly at the limit are handled.
        String s32 = "a".repeat(32), s64 = "b".repeat(64), s128 = "c".repeat(128);
        List<Object> ok = List.of(new CreateNamekianEggPacket(s32, new CompoundTag()), new VillagerCommandPacket(id, s32, s64, s64),
                new TrainVillagerPacket(id, s64, s64), new UpdateVillagerClothingPacket(id, s128, s128, s128, s128));
        send(ok.toArray());
        assertTrue(host.handled().containsAll(ok));
        // One character over any limit makes the send throw.
        for (Object m : List.of(new CreateNamekianEggPacket(s32 + "a", null), new VillagerCommandPacket(id, s32 + "a", "", ""),
                new VillagerCommandPacket(id, "", s64 + "b", ""), new TrainVillagerPacket(id, "", s64 + "b"), new UpdateVillagerClothingPacket(id, "", "", "", s128 + "c")))
            assertThrows(RuntimeException.class, () -> send(m));
    }
}
