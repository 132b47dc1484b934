/*
 * Puts the engagement ring and the wedding ring into one vanilla creative tab. It listens on the
 * mod bus, where the tab-contents event is posted while each tab is being filled.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.registry.ModBlocks;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "villager_replacer",
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class CreativeTabEvents {
    private CreativeTabEvents() {
    }

    @SubscribeEvent
    public static void build(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by reference, and every other tab passes through unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.accept(ModBlocks.ENGAGEMENT_RING);
            event.accept(ModBlocks.WEDDING_RING);
        }
    }
}
