/*
 * Stores a clothing item id for each armor slot in the villager's persistent data under four fixed
 * keys, and hands a matching ItemStack to the villager for that slot. set turns a null id into a
 * blank one, writes it under the slot's key and then applies the stack, so the stored id and the
 * equipped item change together. setAll does this for head, chest, legs and feet in that order.
 * initializeRandom clears all four slots for flagged children or races that cannot wear clothing,
 * keeps any outfit already recorded, and otherwise picks a random row from one of two outfit
 * tables.
 */
package com.example.villagerreplacer.data;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class VillagerClothingData {
    public static final String HELMET = "dmz_clothes_head";
    public static final String CHEST = "dmz_clothes_chest";
    public static final String LEGS = "dmz_clothes_legs";
    public static final String FEET = "dmz_clothes_feet";

    /**
     * Each row is ordered head, chest, legs, feet, which is the argument order of setAll. The head
     * entry is always blank, so choosing an outfit clears the head slot.
     */
    private static final List<String[]> OUTFITS = List.of(
            new String[]{"", "dragonminez:fighter_armor_chestplate", "dragonminez:fighter_armor_leggings", "dragonminez:fighter_armor_boots"},
            new String[]{"", "dragonminez:capsule_corp_armor_chestplate", "dragonminez:capsule_corp_armor_leggings", "dragonminez:capsule_corp_armor_boots"},
            new String[]{"", "dragonminez:demon_gi_blue_armor_chestplate", "dragonminez:demon_gi_blue_armor_leggings", "dragonminez:demon_gi_blue_armor_boots"},
            new String[]{"", "dragonminez:warrior_clan_armor_chestplate", "dragonminez:warrior_clan_armor_leggings", "dragonminez:warrior_clan_armor_boots"},
            new String[]{"", "dragonminez:orange_high_armor_chestplate", "dragonminez:orange_high_armor_leggings", "dragonminez:orange_high_armor_boots"}
    );

    /**
     * Used in place of OUTFITS only when the normalized race is "majin"; it has the same row
     * layout.
     */
    private static final List<String[]> MAJIN_OUTFITS = List.of(
            new String[]{"", "dragonminez:majin_buu_armor_chestplate", "dragonminez:majin_buu_armor_leggings", "dragonminez:majin_buu_armor_boots"},
            new String[]{"", "dragonminez:evil_buu_armor_chestplate", "dragonminez:evil_buu_armor_leggings", "dragonminez:evil_buu_armor_boots"},
            new String[]{"", "dragonminez:super_buu_armor_chestplate", "dragonminez:super_buu_armor_leggings", "dragonminez:super_buu_armor_boots"},
            new String[]{"", "dragonminez:mighty_majin_armor_chestplate", "dragonminez:mighty_majin_armor_leggings", "dragonminez:mighty_majin_armor_boots"},
            new String[]{"", "dragonminez:wonder_majin_armor_chestplate", "dragonminez:wonder_majin_armor_leggings", "dragonminez:wonder_majin_armor_boots"}
    );

    private VillagerClothingData() {}

    /**
     * Reads the value stored under the slot's key; slots other than the four armor slots all share
     * the single default key from key().
     */
    public static String get(Villager villager, EquipmentSlot slot) {
        return villager.getPersistentData().m_128461_(key(slot));
    }

    public static void set(Villager villager, EquipmentSlot slot, String itemId) {
        // A null id becomes blank, so both the stored value and applyStack see a blank id, which
        // empties the slot.
        String id = itemId == null ? "" : itemId;
        villager.getPersistentData().m_128359_(key(slot), id);
        applyStack(villager, slot, id);
    }

    public static void setAll(Villager villager, String head, String chest, String legs, String feet) {
        set(villager, EquipmentSlot.HEAD, head);
        set(villager, EquipmentSlot.CHEST, chest);
        set(villager, EquipmentSlot.LEGS, legs);
        set(villager, EquipmentSlot.FEET, feet);
    }

    public static void initializeRandom(Villager villager) {
        // The child flag comes first and clears all four slots whatever the race.
        if (villager.getPersistentData().m_128471_("dmz_egg_child_naked")) {
            setAll(villager, "", "", "", "");
            return;
        }
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        if (!NpcRaceEquipmentRules.canWearClothing(race)) {
            setAll(villager, "", "", "", "");
            return;
        }
        // A recorded chest, legs or feet value means an outfit was already chosen or set by hand,
        // so it is left alone. Head is not checked because the tables never fill it.
        if (!get(villager, EquipmentSlot.CHEST).isBlank()
                || !get(villager, EquipmentSlot.LEGS).isBlank()
                || !get(villager, EquipmentSlot.FEET).isBlank()) return;
        List<String[]> choices = "majin".equals(race) ? MAJIN_OUTFITS : OUTFITS;
        // Picks one row using the villager's random source, bounded by the table size (five rows
        // in each table).
        String[] outfit = choices.get(villager.m_217043_().m_188503_(choices.size()));
        setAll(villager, outfit[0], outfit[1], outfit[2], outfit[3]);
    }

    private static void applyStack(Villager villager, EquipmentSlot slot, String id) {
        // When this level check is true, no stack is applied, although set has already written the
        // id to persistent data.
        if (villager.m_9236_().m_5776_()) return;
        if (id == null || id.isBlank()) {
            villager.m_8061_(slot, ItemStack.f_41583_);
            return;
        }
        // A failed parse or lookup leaves the slot empty instead of throwing. An id whose key is
        // null, or whose item is not in the registry, also gives an empty stack.
        try {
            ResourceLocation key = ResourceLocation.m_135820_(id);
            Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
            villager.m_8061_(slot, item == null ? ItemStack.f_41583_ : new ItemStack(item));
        } catch (Throwable ignored) {
            villager.m_8061_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Maps the four armor slots to their public key constants; every other slot gets an empty key.
     */
    private static String key(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> HELMET;
            case CHEST -> CHEST;
            case LEGS -> LEGS;
            case FEET -> FEET;
            default -> "";
        };
    }
}
