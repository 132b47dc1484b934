/*
 * Registers the namekian egg block entity type through a DeferredRegister keyed by the mod id. The
 * builder binds NamekianEggBlockEntity's constructor to the block from ModBlocks. BLOCK_ENTITIES
 * has to be attached to the mod event bus before the entry resolves.
 */
package com.example.villagerreplacer.registry;

import com.example.villagerreplacer.VillagerReplacerMod;
import com.example.villagerreplacer.block.NamekianEggBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, VillagerReplacerMod.MOD_ID);

    /**
     * The supplier runs only when the registry event fires. ModBlocks.NAMEKIAN_EGG.get() is
     * therefore not called at class load, and it needs the block registered by then.
     */
    public static final RegistryObject<BlockEntityType<NamekianEggBlockEntity>> NAMEKIAN_EGG = BLOCK_ENTITIES.register("namekian_egg",
            () -> BlockEntityType.Builder.m_155273_(NamekianEggBlockEntity::new, ModBlocks.NAMEKIAN_EGG.get()).m_58966_(null));

    /**
     * The class only holds static registry entries and is never instantiated.
     */
    private ModBlockEntities() {
    }
}
