package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.VillagerMenuScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

/**
 * Right-clicking a villager opens the villager menu on the client; the server cancels the click
 * so vanilla trading never opens. Registered on both sides for the server half.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerMenuEvents {
   private VillagerMenuEvents() {
   }

   @SubscribeEvent
   public static void onInteract(PlayerInteractEvent.EntityInteract event) {
      if (!(event.getTarget() instanceof Villager villager)) {
         return;
      }

      // On the server, every hand is cancelled, whichever one the event carries.
      if (!villager.m_9236_().f_46443_) {
         event.setCanceled(true);
      } else if (event.getHand() == InteractionHand.MAIN_HAND) {
         // The off hand is asked too when the main hand does nothing; one menu per click.
         int id = villager.m_19879_();
         // Only the id is captured; the menu and its screens look the villager up again. The
         // client-only screen class is never loaded on the server.
         DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VillagerMenuScreen.open(id));
      }
   }
}
