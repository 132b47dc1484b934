package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.character.Character;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.npc.Villager;

/**
 * Client-only looks being edited, keyed by villager entity id; while one is set the villager is
 * drawn with it instead of its synced character.
 */
public final class VillagerAppearancePreview {
   /**
    * Entries live until cleared, and the ids only mean something in the current client level.
    */
   private static final Map<Integer, Character> PREVIEWS = new HashMap<>();

   private VillagerAppearancePreview() {
   }

   /** The model variant is not drawn, so only the character is kept. */
   public static void set(Villager villager, Character character, String model) {
      // A later set replaces the earlier preview for the same villager.
      PREVIEWS.put(villager.m_19879_(), character);
   }

   /** The preview for this villager, or null; a sync for the villager drops it. */
   public static Character get(Villager villager) {
      return PREVIEWS.get(villager.m_19879_());
   }

   public static void clear(int entityId) {
      PREVIEWS.remove(entityId);
   }

   /**
    * With no level loaded, every preview goes; otherwise only those whose entity is gone.
    */
   public static void clearIfRemoved() {
      if (Minecraft.m_91087_().f_91073_ == null) {
         PREVIEWS.clear();
         return;
      }
      PREVIEWS.keySet().removeIf(id -> Minecraft.m_91087_().f_91073_.m_6815_(id) == null);
   }
}
