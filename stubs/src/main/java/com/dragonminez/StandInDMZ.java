// Stand-in only (no DragonMineZ class): what loading DragonMineZ gives the mod — its configuration and the
// `dragonminez:` armour the mod names, registered into ForgeRegistries.ITEMS as ArmorItems with their slot.
// The host calls load() before loading the mod, once per fresh world.
package com.dragonminez;

import com.dragonminez.common.config.ConfigManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class StandInDMZ {
    private static final String[] SETS = {"fighter", "capsule_corp", "demon_gi_blue", "warrior_clan", "orange_high",
            "majin_buu", "evil_buu", "super_buu", "mighty_majin", "wonder_majin"};

    public static void load() {
        ConfigManager.standInLoad();
        for (String set : SETS) {
            item(set + "_armor_chestplate", EquipmentSlot.CHEST);
            item(set + "_armor_leggings", EquipmentSlot.LEGS);
            item(set + "_armor_boots", EquipmentSlot.FEET);
        }
    }

    private static void item(String name, EquipmentSlot slot) {
        ResourceLocation id = new ResourceLocation("dragonminez", name);
        if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, new ArmorItem(slot, new Item.Properties()));
    }
}
