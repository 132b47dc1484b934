/*
 * Binds a key mapping that opens NamekianEggScreen. The mapping is registered on the mod event
 * bus. A nested class on the Forge bus polls it at the end of each client tick, and opens the
 * screen only when f_91074_ is present and f_91080_ is null.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.NamekianEggScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NamekianEggKeyEvents {
   // 78 is the N key
   public static final KeyMapping OPEN_MENU = new KeyMapping(
           "key.villager_replacer.namekian_egg",
           InputConstants.Type.KEYSYM,
           78,
           "key.categories.villager_replacer"
   );

   private NamekianEggKeyEvents() {
   }

   @SubscribeEvent
   public static void registerKeys(RegisterKeyMappingsEvent event) {
      event.register(OPEN_MENU);
   }

   @Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
   public static final class ForgeEvents {
      @SubscribeEvent
      public static void clientTick(TickEvent.ClientTickEvent event) {
         if (event.phase != TickEvent.Phase.END) {
            return;
         }

         Minecraft minecraft = Minecraft.m_91087_();
         // The while loop consumes every press queued since the last tick, so presses made while
         // the condition fails are discarded rather than saved for later.
         while (OPEN_MENU.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
               minecraft.m_91152_(new NamekianEggScreen());
            }
         }
      }
   }
}
