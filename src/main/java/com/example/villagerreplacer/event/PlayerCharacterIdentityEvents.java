/*
 * Copies each server player's chosen character gender into persistent data as dmz_player_sex,
 * checking every 20 ticks and writing only when the selection has changed since the last copy.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.stats.StatsCapability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerCharacterIdentityEvents {
    private static final String LAST_GENDER = "dmz_last_character_gender";

    private PlayerCharacterIdentityEvents() {}

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) return;
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
            com.dragonminez.common.stats.character.Character character = stats.getCharacter();
            // Nothing is written until the character has a race.
            if (character == null || character.getRaceName() == null || character.getRaceName().isBlank()) return;
            String selectedGender = character.getGender();
            if (selectedGender == null || selectedGender.isBlank()) return;
            CompoundTag nbt = player.getPersistentData();
            // The raw selection is stored under LAST_GENDER, so an unchanged choice costs no
            // writes.
            if (selectedGender.equals(nbt.m_128461_(LAST_GENDER))) return;
            // Only "female", in any letter case, maps to female; "Female" gives female, and any
            // other value gives male.
            String sex = "female".equalsIgnoreCase(selectedGender) ? "female" : "male";
            nbt.m_128359_("dmz_player_sex", sex);
            nbt.m_128359_(LAST_GENDER, selectedGender);
        });
    }
}
