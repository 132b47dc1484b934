/*
 * Wires the mod into Forge at load time. The constructor hands the block, item and block-entity
 * deferred registers to the mod event bus and sets up the network channel. A nested client-only
 * subscriber replaces the villager renderer once the client's renderer registration event arrives.
 */
package com.example.villagerreplacer;

import com.example.villagerreplacer.client.DMZVillagerRenderer;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.example.villagerreplacer.registry.ModBlocks;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point, constructed once by the loader.
 */
@Mod(VillagerReplacerMod.MOD_ID)
public final class VillagerReplacerMod {
    /**
     * The same literal is written out in VillagerMenuEvents' subscriber annotation, so a change
     * here must be made there too.
     */
    public static final String MOD_ID = "villager_replacer";

    public VillagerReplacerMod() {
        // Deferred registers only take effect if attached to the mod bus during construction,
        // before the registry events fire.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        NetworkHandler.register();
    }

    /**
     * Dist.CLIENT keeps this class, and its renderer references, from loading on a dedicated
     * server; RegisterRenderers is a mod-bus event, hence Bus.MOD.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ClientEvents {
        private ClientEvents() {
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Every villager is drawn as a DMZ character.
            event.registerEntityRenderer(EntityType.f_20492_, DMZVillagerRenderer::new);
        }
    }
}
