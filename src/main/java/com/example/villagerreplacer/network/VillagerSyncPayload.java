/*
 * Builds the full CompoundTag for one villager that VillagerReplacerClientSync carries to clients.
 * It starts from the character's own save output and adds stats, training points, active and HUD
 * forms, and clothing. It also adds the model, state flags, combat type, job, order, task, home,
 * inventory, kingdom, king, squad owner, father, and the friendship and trained-skill lists, each
 * under its own key. The clothing and command packets call create right after changing villager
 * data, so the tag reflects the latest state.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerSyncPayload {

    /**
     * Public so code reading the payload can look up the inventory under the same key.
     */
    public static final String INVENTORY = "dmz_inventory_sync";

    private VillagerSyncPayload() {}

    public static CompoundTag create(Villager villager) {
        com.dragonminez.common.stats.character.Character character = VillagerCharacterData.get(villager);
        // Every value below is added on top of the tag returned by character.save(), which forms
        // the base of the payload.
        CompoundTag packed = character.save();
        VillagerStatsData.Values stats = VillagerStatsData.get(villager);
        // Each stat is stored as its own int under a dmz_stat_ key, so it can be read back
        // individually.
        packed.m_128405_("dmz_stat_strength", stats.strength());
        packed.m_128405_("dmz_stat_strike_power", stats.strikePower());
        packed.m_128405_("dmz_stat_resistance", stats.resistance());
        packed.m_128405_("dmz_stat_vitality", stats.vitality());
        packed.m_128405_("dmz_stat_ki_power", stats.kiPower());
        packed.m_128405_("dmz_stat_energy", stats.energy());
        packed.m_128405_("dmz_stat_speed", stats.speed());
        packed.m_128405_("dmz_stat_dexterity", stats.dexterity());
        packed.m_128405_("dmz_stat_accuracy", stats.accuracy());
        packed.m_128405_("dmz_stat_evasion", stats.evasion());
        packed.m_128405_("dmz_stat_crit", stats.crit());
        packed.m_128405_("dmz_stat_crit_damage", stats.critDamage());
        packed.m_128405_("dmz_stat_willpower", stats.willpower());
        packed.m_128405_("dmz_stat_flight", stats.flight());
        packed.m_128405_("dmz_stat_ki_control", stats.kiControl());
        packed.m_128405_("dmz_stat_ki_damage", stats.kiDamage());
        packed.m_128405_("dmz_stat_ki_defense", stats.kiDefense());
        packed.m_128405_("dmz_training_points", VillagerTPData.get(villager));
        packed.m_128359_("dmz_active_form",
                villager.getPersistentData().m_128461_("dmz_active_form"));
        packed.m_128359_("dmz_active_form_group",
                villager.getPersistentData().m_128461_("dmz_active_form_group"));
        // Each of the three HUD slots writes a form key and a group key, for example
        // dmz_hud_form_2 and dmz_hud_group_2.
        for (int slot = 1; slot <= 3; slot++) {
            packed.m_128359_("dmz_hud_form_" + slot, VillagerTrainingData.hudForm(villager, slot));
            packed.m_128359_("dmz_hud_group_" + slot, VillagerTrainingData.hudGroup(villager, slot));
        }
        packed.m_128359_("dmz_clothes_head",
                VillagerClothingData.get(villager, EquipmentSlot.HEAD));
        packed.m_128359_("dmz_clothes_chest",
                VillagerClothingData.get(villager, EquipmentSlot.CHEST));
        packed.m_128359_("dmz_clothes_legs",
                VillagerClothingData.get(villager, EquipmentSlot.LEGS));
        packed.m_128359_("dmz_clothes_feet",
                VillagerClothingData.get(villager, EquipmentSlot.FEET));
        // The model comes from dmz_model in persistent data but is sent under the key NPCModel.
        packed.m_128359_("NPCModel", villager.getPersistentData().m_128461_("dmz_model"));
        packed.m_128379_("dmz_half_saiyan",
                villager.getPersistentData().m_128471_("dmz_half_saiyan"));
        packed.m_128379_("dmz_squad_member",
                VillagerCharacterData.isSquadMember(villager));
        packed.m_128379_("dmz_following",
                villager.getPersistentData().m_128471_("dmz_following"));
        // Optional UUIDs are written only when present, so a reader must treat a missing key as no
        // owner.
        if (villager.getPersistentData().m_128403_("dmz_follow_owner")) {
            packed.m_128362_("dmz_follow_owner",
                    villager.getPersistentData().m_128342_("dmz_follow_owner"));
        }
        packed.m_128379_("dmz_flying",
                villager.getPersistentData().m_128471_("dmz_flying"));
        packed.m_128359_("dmz_combat_type",
                VillagerCombatData.getType(villager).name());
        packed.m_128359_("dmz_job", VillagerCivilizationData.getJob(villager).name());
        packed.m_128359_("dmz_order", VillagerCivilizationData.order(villager).name());
        packed.m_128359_("dmz_current_task", villager.getPersistentData().m_128461_("dmz_current_task"));
        // Home is copied only when the key exists; otherwise it is left out of the payload.
        if (villager.getPersistentData().m_128441_("dmz_home")) packed.m_128356_("dmz_home", villager.getPersistentData().m_128454_("dmz_home"));
        packed.m_128365_(INVENTORY, villager.m_35311_().m_7927_());
        // Kingdom and king are written only when their lookups return non-null.
        if (VillagerCivilizationData.kingdom(villager) != null) {
            packed.m_128362_("dmz_kingdom", VillagerCivilizationData.kingdom(villager));
        }
        if (VillagerCivilizationData.king(villager) != null) {
            packed.m_128362_("dmz_king", VillagerCivilizationData.king(villager));
        }
        if (villager.getPersistentData().m_128403_("dmz_squad_owner")) {
            packed.m_128362_("dmz_squad_owner", villager.getPersistentData().m_128342_("dmz_squad_owner"));
        }
        if (villager.getPersistentData().m_128403_("dmz_father_uuid")) {
            packed.m_128362_("dmz_father_uuid", villager.getPersistentData().m_128342_("dmz_father_uuid"));
        }
        // The father's name is always written, even for villagers with no father UUID.
        packed.m_128359_("dmz_father_name", villager.getPersistentData().m_128461_("dmz_father_name"));
        // Both lists are read with element type 10, the NBT compound tag id, so a stored list of
        // any other type is not picked up.
        packed.m_128365_("dmz_npc_friendships",
                villager.getPersistentData().m_128437_("dmz_npc_friendships", 10).m_6426_());
        packed.m_128365_("dmz_trained_skills",
                villager.getPersistentData().m_128437_("dmz_trained_skills", 10).m_6426_());
        return packed;
    }
}
