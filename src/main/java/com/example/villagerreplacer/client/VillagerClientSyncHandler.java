/*
 * Applies server-sent villager data to the matching client entity by writing into its persistent
 * data tag. Each entry point first looks up the id in the client level, and does nothing if there
 * is no level or the entity is not a Villager. playMelee and playKi store an animation name and an
 * end time measured in the villager's f_19797_ count. apply mirrors a full character state, fields
 * and inventory included, then marks the villager as customized.
 */
package com.example.villagerreplacer.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerClientSyncHandler {
   private VillagerClientSyncHandler() {
   }

   public static void playMelee(int entityId, String animation, float speed, int durationTicks) {
      if (Minecraft.m_91087_().f_91073_ == null) {
         return;
      }
      Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
      if (entity instanceof Villager villager) {
         CompoundTag persistent = villager.getPersistentData();
         // A null animation is stored as an empty string, so the key is always written.
         persistent.m_128359_("dmz_npc_melee_animation", animation == null ? "" : animation);
         // Speed is floored at 0.15, so a speed of 0 or below becomes 0.15.
         persistent.m_128350_("dmz_npc_melee_speed", Math.max(0.15F, speed));
         // The end time is at least 6 ticks ahead: with f_19797_ at 100 and durationTicks 2, the
         // stored value is 106.
         persistent.m_128356_("dmz_npc_melee_until", villager.f_19797_ + Math.max(6, durationTicks));
      }
   }

   public static void playKi(int entityId, String animation, boolean hold, int durationTicks) {
      if (Minecraft.m_91087_().f_91073_ == null) {
         return;
      }
      Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
      if (entity instanceof Villager villager) {
         CompoundTag persistent = villager.getPersistentData();
         persistent.m_128359_("dmz_npc_ki_animation", animation == null ? "" : animation);
         persistent.m_128379_("dmz_npc_ki_hold", hold);
         // Uses the same scheme as melee with a floor of 3 ticks: duration 0 at f_19797_ 50 ends
         // at 53.
         persistent.m_128356_("dmz_npc_ki_until", villager.f_19797_ + Math.max(3, durationTicks));
      }
   }

   public static void apply(int entityId, CompoundTag tag) {
      if (Minecraft.m_91087_().f_91073_ == null) return;
      Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
      if (entity instanceof Villager villager) {
         // The server's state replaces a look drawn while editing (an open appearance screen sets it again).
         VillagerAppearancePreview.clear(entityId);
         CompoundTag target = villager.getPersistentData();
         // A copy of the whole server tag is kept under dmz_character, separate from the loose
         // keys written below.
         target.m_128365_("dmz_character", tag.m_6426_());
         target.m_128359_("dmz_race", tag.m_128461_("Race"));
         target.m_128359_("dmz_gender", tag.m_128461_("Gender"));
         // A blank NPCModel falls back to "default".
         target.m_128359_("dmz_model", tag.m_128461_("NPCModel").isBlank() ? "default" : tag.m_128461_("NPCModel"));
         // These booleans are written every time, unlike the optional keys further down.
         target.m_128379_("dmz_half_saiyan", tag.m_128471_("dmz_half_saiyan"));
         target.m_128379_("dmz_squad_member", tag.m_128471_("dmz_squad_member"));
         target.m_128379_("dmz_following", tag.m_128471_("dmz_following"));
         // Keys with an else branch are removed when the server omits them, so a cleared owner or
         // father does not linger; dmz_kingdom and dmz_king have no else and keep any old value.
         if (tag.m_128403_("dmz_follow_owner")) target.m_128362_("dmz_follow_owner", tag.m_128342_("dmz_follow_owner")); else target.m_128473_("dmz_follow_owner");
         target.m_128379_("dmz_flying", tag.m_128471_("dmz_flying"));
         if (tag.m_128441_("dmz_combat_type")) target.m_128359_("dmz_combat_type", tag.m_128461_("dmz_combat_type"));
         if (tag.m_128441_("dmz_job")) target.m_128359_("dmz_job", tag.m_128461_("dmz_job"));
         if (tag.m_128441_("dmz_order")) target.m_128359_("dmz_order", tag.m_128461_("dmz_order"));
         if (tag.m_128441_("dmz_home")) target.m_128356_("dmz_home", tag.m_128454_("dmz_home"));
         if (tag.m_128403_("dmz_kingdom")) target.m_128362_("dmz_kingdom", tag.m_128342_("dmz_kingdom"));
         if (tag.m_128403_("dmz_king")) target.m_128362_("dmz_king", tag.m_128342_("dmz_king"));
         if (tag.m_128403_("dmz_squad_owner")) target.m_128362_("dmz_squad_owner", tag.m_128342_("dmz_squad_owner")); else target.m_128473_("dmz_squad_owner");
         if (tag.m_128403_("dmz_father_uuid")) target.m_128362_("dmz_father_uuid", tag.m_128342_("dmz_father_uuid")); else target.m_128473_("dmz_father_uuid");
         copyStringIfPresent(tag, target, "dmz_father_name");
         // A list is copied only when the key holds tag type 9, taking its type 10 elements;
         // otherwise the previous list stays.
         if (tag.m_128425_("dmz_npc_friendships", 9)) target.m_128365_("dmz_npc_friendships", tag.m_128437_("dmz_npc_friendships", 10).m_6426_());
         if (tag.m_128425_("dmz_trained_skills", 9)) target.m_128365_("dmz_trained_skills", tag.m_128437_("dmz_trained_skills", 10).m_6426_());
         copyIntIfPresent(tag, target, "dmz_stat_strength");
         copyIntIfPresent(tag, target, "dmz_stat_strike_power");
         copyIntIfPresent(tag, target, "dmz_stat_resistance");
         copyIntIfPresent(tag, target, "dmz_stat_vitality");
         copyIntIfPresent(tag, target, "dmz_stat_ki_power");
         copyIntIfPresent(tag, target, "dmz_stat_energy");
         copyIntIfPresent(tag, target, "dmz_stat_speed");
         copyIntIfPresent(tag, target, "dmz_stat_dexterity");
         copyIntIfPresent(tag, target, "dmz_stat_accuracy");
         copyIntIfPresent(tag, target, "dmz_stat_evasion");
         copyIntIfPresent(tag, target, "dmz_stat_crit");
         copyIntIfPresent(tag, target, "dmz_stat_crit_damage");
         copyIntIfPresent(tag, target, "dmz_stat_willpower");
         copyIntIfPresent(tag, target, "dmz_stat_flight");
         copyIntIfPresent(tag, target, "dmz_stat_ki_control");
         copyIntIfPresent(tag, target, "dmz_stat_ki_damage");
         copyIntIfPresent(tag, target, "dmz_stat_ki_defense");
         copyIntIfPresent(tag, target, "dmz_training_points");
         copyStringIfPresent(tag, target, "dmz_active_form");
         copyStringIfPresent(tag, target, "dmz_active_form_group");
         // Covers three HUD slots, with keys suffixed 1 to 3.
         for (int slot = 1; slot <= 3; slot++) {
            copyStringIfPresent(tag, target, "dmz_hud_form_" + slot);
            copyStringIfPresent(tag, target, "dmz_hud_group_" + slot);
         }
         copyStringIfPresent(tag, target, "dmz_current_task");
         copyStringIfPresent(tag, target, "dmz_clothes_head");
         copyStringIfPresent(tag, target, "dmz_clothes_chest");
         copyStringIfPresent(tag, target, "dmz_clothes_legs");
         copyStringIfPresent(tag, target, "dmz_clothes_feet");
         // The inventory list is loaded into m_35311_ rather than kept as a key.
         if (tag.m_128425_("dmz_inventory_sync", 9)) villager.m_35311_().m_7797_(tag.m_128437_("dmz_inventory_sync", 10));
         // This flag is set last, after every field above has been applied.
         target.m_128379_("dmz_customized", true);
      }
   }

   /**
    * Copies only when the key exists, so an omitted stat leaves the previous client value in place
    * instead of resetting it.
    */
   private static void copyIntIfPresent(CompoundTag source, CompoundTag target, String key) {
      if (source.m_128441_(key)) target.m_128405_(key, source.m_128451_(key));
   }
   /**
    * Works like copyIntIfPresent for strings: an absent key keeps the old value.
    */
   private static void copyStringIfPresent(CompoundTag source, CompoundTag target, String key) {
      if (source.m_128441_(key)) target.m_128359_(key, source.m_128461_(key));
   }
}
