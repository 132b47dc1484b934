package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * The player-shaped body the DMZ renderer draws for one villager: it carries the villager's look
 * (the edit preview when one is set, else its synced character) as DMZ stats, where the villager
 * stands.
 */
public final class ChildRaceAvatar extends AbstractClientPlayer {
   /**
    * One stats object per avatar, reused across renders; every bind overwrites its character.
    */
   private final StatsData stats;

   public ChildRaceAvatar() {
      // Each avatar gets its own random profile id rather than sharing one.
      super(Minecraft.m_91087_().f_91073_, new GameProfile(UUID.randomUUID(), "villager"));
      this.stats = new StatsData(new Character());
   }

   /**
    * Binds the avatar to a villager for one render; null unbinds it and keeps the last look.
    */
   public void setCurrentEntity(Villager villager) {
      if (villager == null) {
         return;
      }
      Character preview = VillagerAppearancePreview.get(villager);
      // The edit preview, when present, wins over the synced character.
      this.stats.getCharacter().copyFrom(preview != null ? preview : VillagerCharacterData.get(villager));
      this.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), villager.m_146908_(), 0.0F);
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T> LazyOptional<T> getCapability(Capability<T> cap) {
      // The cast holds because only the stats capability reaches it; every other capability goes
      // to the player's own.
      return cap == StatsCapability.INSTANCE ? LazyOptional.of(() -> (T) this.stats) : super.getCapability(cap);
   }
}
