/*
 * Keeps one client-wide NPC conversation and routes chat into it. activate stores the villager's
 * entity id and tells the player. While that id is 0 or above, onChat intercepts non-command chat
 * and checks that the villager is still reachable. It ends the talk on goodbye or bye, and
 * otherwise echoes the line locally and sends an NpcChatRequestPacket to the server. clear resets
 * the id to -1, the no-conversation marker.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcChatMode {
   private static int activeNpc = -1;

   private NpcChatMode() {
   }

   public static void activate(int entityId) {
      activeNpc = entityId;
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ != null) {
         minecraft.f_91074_.m_5661_(Component.m_237113_("NPC conversation active. Type normally; type 'goodbye' to stop."), false);
      }
   }

   public static void clear() {
      activeNpc = -1;
   }

   @SubscribeEvent
   public static void onChat(ClientChatEvent event) {
      if (activeNpc < 0) {
         return;
      }

      // Because of the trim, " Bye " still ends the talk, and a null message becomes empty and is
      // then swallowed as blank.
      String message = event.getMessage() == null ? "" : event.getMessage().trim();
      if (message.startsWith("/")) {
         return;
      }

      // The event is cancelled before any check, so goodbyes, blank lines and messages to a
      // missing NPC are never sent as public chat.
      event.setCanceled(true);

      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
         clear();
         return;
      }

      Entity entity = minecraft.f_91073_.m_6815_(activeNpc);
      // Ends the conversation if the id no longer maps to a Villager or if m_20280_ to it is above
      // 64.
      if (!(entity instanceof Villager npc) || minecraft.f_91074_.m_20280_(npc) > 64.0D) {
         minecraft.f_91074_.m_5661_(Component.m_237113_("The NPC is too far away to hear you."), false);
         clear();
         return;
      }

      if (message.equalsIgnoreCase("goodbye") || message.equalsIgnoreCase("bye")) {
         minecraft.f_91074_.m_5661_(Component.m_237113_("You ended the conversation with " + npc.m_7755_().getString() + "."), false);
         clear();
         return;
      }

      if (message.isBlank()) {
         return;
      }

      minecraft.f_91074_.m_5661_(Component.m_237113_("You -> " + npc.m_7755_().getString() + ": ")
              .m_130940_(ChatFormatting.AQUA)
              .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE)), false);

      NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(activeNpc, message));
   }
}
