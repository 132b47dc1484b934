/*
 * Runs whole-game scenarios on a started Host and compares server state with the client copy of
 * each entity. It checks what the mod registers, what a villager and a baby receive on joining the
 * world, and a daily routine of eating, following the owner and a day off that ends at nightfall.
 * It also checks melee damage timing, how village roles are handed out in order of UUID, syncing
 * the player's sex from their character, and when villagers sprint. Each test starts its own Host.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.block.NamekianEggBlockEntity;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.registry.ModBlocks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

class VillagerLifeTest {
    /**
     * Finds the client-world entity with the same id, so assertions can prove data was synced
     * rather than only set on the server.
     */
    static CompoundTag client(Villager v) { return Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_()).getPersistentData(); }

    @Test
    void hostLoadsTheMod() {
        Host host = Host.start();
        // Exactly one mod is loaded, and its egg block has both a block and a block entity
        // registered under the same name.
        assertEquals(List.of("villager_replacer"), host.mods);
        ResourceLocation egg = new ResourceLocation("villager_replacer", "namekian_egg");
        assertSame(ModBlocks.NAMEKIAN_EGG.get(), ForgeRegistries.BLOCKS.getValue(egg));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(egg));
        BlockPos pos = new BlockPos(48, 64, 48);
        // Placing the egg block must create a NamekianEggBlockEntity at that position.
        host.level.m_7731_(pos, ModBlocks.NAMEKIAN_EGG.get().m_49966_(), 3);
        assertInstanceOf(NamekianEggBlockEntity.class, host.level.m_7702_(pos));
        List<String> rings = List.of("villager_replacer:engagement_ring", "villager_replacer:wedding_ring");
        for (String ring : rings) assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(ring)));
        // Both rings must appear in the ingredients tab in exactly this order.
        assertEquals(rings, host.creativeTabs.get("minecraft:ingredients"));
        // The channel message names are compared as an ordered list, so registering them in any
        // other order fails this test.
        assertEquals(List.of("UpdateChildDataPacket", "VillagerReplacerClientSync", "UpdateVillagerAppearancePacket",
                "ProduceVillagerPacket", "TrainVillagerPacket", "VillagerCommandPacket", "UpdateVillagerClothingPacket",
                "VillagerMeleeAnimationPacket", "VillagerKiAnimationPacket", "CreateNamekianEggPacket", "RenameChildPacket",
                "NpcChatRequestPacket", "NpcChatResponsePacket", "ActivateNpcConversationPacket", "RelationshipActionPacket",
                "RelationshipStatePacket"), host.channelMessages());
        for (String s : List.of("VillagerReplacerMod$ClientEvents on MOD", "CreativeTabEvents on MOD", "NamekianEggKeyEvents on MOD",
                "NamekianEggKeyEvents$ForgeEvents", "NpcChatMode", "VillagerMenuEvents", "NpcAmbientConversationEvents",
                "NpcArrestEvents", "NpcCommunityDefenseEvents", "NpcDialogueReactionEvents", "NpcMovementPolicyEvents",
                "NpcNameChatEvents", "NpcRelationshipEvents", "NpcThugExecutionEvents", "PlayerCharacterIdentityEvents",
                "VillageJudgeEvents", "VillagerAIEvents"))
            assertTrue(host.subscribed.contains(s.contains(" on ") ? s : s + " on FORGE"), s);
        assertEquals(List.of("key.villager_replacer.namekian_egg (key.categories.villager_replacer, key 78)"), host.keyMappings);
        assertEquals("DMZVillagerRenderer", host.renderers.get("villager"));
    }

    @Test
    void villagerJoinsTheWorld() {
        Host host = Host.start();
        Villager v = host.spawnVillager(48, 64, 48), baby = host.spawnBaby(50, 64, 48);
        CompoundTag t = v.getPersistentData();
        String race = VillagerCharacterData.displayRace(v);
        assertTrue(t.m_128441_("dmz_character") && VillagerCharacterData.loadedRaces().contains(race));
        assertTrue(v.m_8077_());
        // A villager wears a chest piece exactly when its race may wear clothing.
        assertEquals(NpcRaceEquipmentRules.canWearClothing(race), !VillagerClothingData.get(v, EquipmentSlot.CHEST).isBlank());
        int strength = VillagerStatsData.get(v).strength();
        assertTrue(strength >= 5 && strength <= 20);
        // Max health is 20 plus half the vitality: vitality 10 gives 25.
        assertEquals(20 + VillagerStatsData.get(v).vitality() / 2.0, v.m_21233_(), 0.01);
        assertTrue(t.m_128441_(VillagerCombatData.TYPE));
        // The HUD slot 1 form must exist in the catalog and also be one the villager knows.
        assertNotNull(DmzFormCatalog.find(race, VillagerTrainingData.hudGroup(v, 1), VillagerTrainingData.hudForm(v, 1)));
        assertTrue(VillagerTrainingData.hasForm(v, VillagerTrainingData.hudGroup(v, 1), VillagerTrainingData.hudForm(v, 1)));
        CompoundTag b = baby.getPersistentData();
        // A baby still gets character, stats and combat type, but no natural loadout and no HUD
        // form, and its max health stays at 20.
        assertTrue(b.m_128441_("dmz_character") && b.m_128471_("dmz_stats_initialized") && b.m_128441_(VillagerCombatData.TYPE));
        assertFalse(b.m_128471_("dmz_natural_loadout"));
        assertTrue(VillagerTrainingData.hudForm(baby, 1).isBlank());
        assertEquals(20, baby.m_21233_(), 0.01);
    }

    @Test
    void everydayLife() {
        Host host = Host.start();
        ServerPlayer owner = host.spawnPlayer("Owner", 70, 64, 48);
        Villager v = host.spawnVillager(48, 64, 48);
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace("saiyan", "male"));
        CompoundTag t = v.getPersistentData();
        ListTag forms = new ListTag();
        // One saiyan form and one namekian form are trained, and the HUD is pointed at the
        // namekian one.
        forms.add(StringTag.m_129297_("super_saiyan:super_saiyan"));
        forms.add(StringTag.m_129297_("namekian_forms:giant"));
        t.m_128365_("dmz_trained_forms", forms);
        VillagerTrainingData.setHudForm(v, 1, "namekian_forms", "giant");
        v.m_35311_().m_6836_(0, new ItemStack(Items.f_42406_, 1));
        // Health set 2 points below 90% of max, together with bread in slot 0, makes the villager
        // start eating on the next tick.
        v.m_21153_(v.m_21233_() * 0.9F - 2);
        t.m_128379_("dmz_following", true);
        t.m_128362_("dmz_follow_owner", owner.m_20148_());
        host.tick();
        assertEquals("Eating Bread", t.m_128461_("dmz_current_task"));
        // After one tick the client still shows the namekian HUD group, and later checks show it
        // is gone.
        assertEquals("namekian_forms", client(v).m_128461_("dmz_hud_group_1"));
        // Ticks at most 60 times, stopping as soon as slot 0 is empty.
        for (int i = 0; i < 60 && !v.m_35311_().m_8020_(0).m_41619_(); i++) host.tick();
        assertTrue(v.m_35311_().m_8020_(0).m_41619_());
        assertTrue(v.m_21223_() >= v.m_21233_() * 0.9F);
        // Once it has eaten, the villager turns to following the owner that was set above.
        assertEquals("Following Owner", t.m_128461_("dmz_current_task"));
        host.tickSeconds(6);
        assertTrue(v.m_20280_(owner) < 16);
        assertEquals("CIVILIAN", t.m_128461_("dmz_job"));
        assertEquals(new BlockPos(48, 64, 48), VillagerCivilizationData.getHome(v));
        assertEquals("FOLLOWING", t.m_128461_("dmz_order"));
        // The food need is full after eating.
        assertEquals(100, t.m_128451_("dmz_ai_need_food"));
        t.m_128473_("dmz_following");
        t.m_128379_("dmz_day_off", true);
        host.tickSeconds(10);
        assertEquals(List.of("Day off", "DAY_OFF"), List.of(client(v).m_128461_("dmz_current_task"), client(v).m_128461_("dmz_order")));
        // By now the namekian form, which a saiyan cannot keep, has been removed, while the saiyan
        // form remains.
        assertFalse(VillagerTrainingData.hasForm(v, "namekian_forms", "giant"));
        assertTrue(VillagerTrainingData.hasForm(v, "super_saiyan", "super_saiyan"));
        assertEquals("", client(v).m_128461_("dmz_hud_group_1"));
        // Nightfall (day time 12500) ends the day off.
        while (host.level.m_46468_() < 12_400) host.tick();
        // Just before nightfall the day off is still set.
        assertTrue(t.m_128471_("dmz_day_off"));
        host.tickSeconds(10);
        assertFalse(t.m_128471_("dmz_day_off"));
        assertEquals(List.of("Idle", "NONE"), List.of(client(v).m_128461_("dmz_current_task"), client(v).m_128461_("dmz_order")));
    }

    @Test
    void villagerFightsItsTarget() {
        Host host = Host.start();
        host.spawnPlayer("Watcher", 40, 64, 40);
        Villager v = host.spawnVillager(48, 64, 48);
        // Strength comes first and is raised to 30, and every other stat stays at 10.
        VillagerStatsData.set(v, new VillagerStatsData.Values(30, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10));
        VillagerCombatData.setType(v, VillagerCombatType.WARRIOR);
        Monster m = host.spawnMonster(56, 64, 48);
        host.tick();
        v.m_6710_(m);
        float full = m.m_21233_();
        // Waits up to 80 ticks for the first hit, which must deal exactly 5 damage.
        for (int i = 0; i < 80 && m.m_21223_() == full; i++) host.tick();
        assertEquals(full - 5, m.m_21223_(), 0.01);
        assertTrue(v.m_20185_() > 50);
        assertTrue(v.f_20911_);
        host.tick();
        assertTrue(host.handled().stream().anyMatch(o -> o instanceof VillagerMeleeAnimationPacket));
        assertEquals("combat.one_handed_punch_left", client(v).m_128461_("dmz_npc_melee_animation"));
        // 0.8 seconds after the first hit no second hit has landed, and 0.3 seconds later one has.
        // This places the gap between hits in that window.
        host.tickSeconds(0.8);
        assertEquals(full - 5, m.m_21223_(), 0.01);
        host.tickSeconds(0.3);
        assertEquals(full - 10, m.m_21223_(), 0.01);
    }

    @Test
    void villageRoles() {
        Host host = Host.start();
        host.addVillage(new BlockPos(48, 64, 48), 32);
        List<Villager> vs = new ArrayList<>();
        for (int i = 0; i < 5; i++) vs.add(host.spawnVillager(40 + i * 4, 64, 48));
        // Setting every villager to NONE shows that the roles below assign combat types
        // themselves.
        for (Villager v : vs) VillagerCombatData.setType(v, VillagerCombatType.NONE);
        host.tickSeconds(10);
        // Roles go by UUID order: the smallest UUID becomes leader, the next judge, the next two
        // guards, and the fifth has no role.
        vs.sort(Comparator.comparing(Villager::m_20148_));
        Villager leader = vs.get(0), judge = vs.get(1);
        assertTrue(leader.getPersistentData().m_128471_("dmz_village_leader"));
        assertTrue(judge.getPersistentData().m_128471_("dmz_village_judge"));
        assertTrue(VillagerTrainingData.hasForm(judge, "", "god"));
        assertEquals(900, VillagerStatsData.get(judge).strength());
        // The judge's max health and current health are both 470.
        assertEquals(470, judge.m_21233_(), 0.01);
        assertEquals(470, judge.m_21223_(), 0.01);
        assertEquals(VillagerCombatType.WARRIOR, VillagerCombatData.getType(judge));
        for (int i = 2; i < 4; i++) {
            assertTrue(vs.get(i).getPersistentData().m_128471_("dmz_village_guard"));
            assertEquals(VillagerCombatType.GUARD, VillagerCombatData.getType(vs.get(i)));
        }
        // The fifth villager has no leader id key at all.
        assertFalse(vs.get(4).getPersistentData().m_128403_("dmz_village_leader_id"));
        Vec3 other = vs.get(4).m_20182_();
        // The leader walks off slowly (0.1 blocks a tick); each official sets off once it is more than 12 blocks away.
        leader.m_21573_().m_26519_(leader.m_20185_(), 64, 18, 0.5);
        Map<Villager, Double> setOff = new HashMap<>();
        for (int t = 0; t < 300; t++) {
            host.tick();
            // putIfAbsent keeps the distance to the leader at the first tick each official moves,
            // not at later ticks.
            for (Villager o : vs.subList(1, 4)) if (o.m_20184_().m_165925_() > 0) setOff.putIfAbsent(o, Math.sqrt(o.m_20280_(leader)));
        }
        assertEquals(3, setOff.size());
        // Each of the three officials set off once the leader was more than 12 and less than 17
        // blocks away.
        for (double d : setOff.values()) assertTrue(d > 12 && d < 17, "set off at " + d);
        // The villager with no role did not move at all.
        assertEquals(other, vs.get(4).m_20182_());
    }

    @Test
    void playerIdentity() {
        Host host = Host.start();
        ServerPlayer p = host.spawnPlayer("Pat", 48, 64, 48);
        host.tickSeconds(1);
        assertEquals("male", p.getPersistentData().m_128461_("dmz_player_sex"));
        Host.stats(p).getCharacter().setGender("Female");
        host.tickSeconds(1);
        // The character's "Female" is stored in lower case.
        assertEquals("female", p.getPersistentData().m_128461_("dmz_player_sex"));
    }

    @Test
    void sprintingOnlyWhenUrgent() {
        Host host = Host.start();
        ServerPlayer owner = host.spawnPlayer("Owner", 48, 64, 70);
        Villager v = host.spawnVillager(48, 64, 48);
        Monster m = host.spawnMonster(60, 64, 48);
        host.tick();
        v.m_6710_(m);
        boolean sprinted = false;
        while (v.m_20280_(m) > 4) {
            host.tick();
            // A tick counts only if both the server entity and its client copy are sprinting.
            sprinted |= v.m_20142_() && Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_()).m_20142_();
        }
        assertTrue(sprinted);
        host.tickSeconds(0.5);
        assertSame(m, v.m_5448_());
        // Once within reach the villager keeps its target but no longer sprints.
        assertFalse(v.m_20142_());
        m.m_146870_();
        v.getPersistentData().m_128379_("dmz_following", true);
        v.getPersistentData().m_128362_("dmz_follow_owner", owner.m_20148_());
        // Following an owner is not urgent, so the villager never sprints during the 100 ticks,
        // yet it still ends within range.
        for (int i = 0; i < 100; i++) {
            host.tick();
            assertFalse(v.m_20142_());
        }
        assertTrue(v.m_20280_(owner) < 16);
    }
}
