/*
 * Declares DeferredRegisters for blocks and items under the mod id. Through them it registers the
 * namekian egg block and two items, engagement_ring and wedding_ring. Both registers need to be
 * attached to the mod event bus before any RegistryObject here can be resolved with get().
 */
package com.example.villagerreplacer.registry;

import com.example.villagerreplacer.VillagerReplacerMod;
import com.example.villagerreplacer.block.NamekianEggBlock;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, VillagerReplacerMod.MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VillagerReplacerMod.MOD_ID);

    /**
     * ModBlockEntities calls get() on this entry from inside its own registration supplier.
     */
    public static final RegistryObject<Block> NAMEKIAN_EGG = BLOCKS.register("namekian_egg", NamekianEggBlock::new);
    /**
     * Both rings are plain Item instances with default properties and carry no behaviour of their
     * own.
     */
    public static final RegistryObject<Item> ENGAGEMENT_RING = ITEMS.register("engagement_ring", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> WEDDING_RING = ITEMS.register("wedding_ring", () -> new Item(new Item.Properties()));

    /**
     * The class only holds static registry entries and is never instantiated.
     */
    private ModBlocks() {
    }
}
