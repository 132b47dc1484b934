/*
 * Stores the data for a Namekian child egg and hatches it into a baby villager after a fixed
 * countdown. configure sets the child's name, appearance and optional father. serverTick counts
 * ticks and, once the countdown is reached, spawns the child, applies character and follow data,
 * then removes the egg block. The fields are written to and read from NBT, so progress survives
 * reloads.
 */
package com.example.villagerreplacer.block;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class NamekianEggBlockEntity extends BlockEntity {
    /**
     * 1200 ticks, which is one minute at 20 ticks per second.
     */
    private static final int HATCH_TIME = 20 * 60;

    private CompoundTag childAppearance = new CompoundTag();
    private String childName = "Namekian Child";
    private int hatchTicks;
    private UUID fatherUuid;
    private String fatherName = "Unknown";

    public NamekianEggBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NAMEKIAN_EGG.get(), pos, state);
    }

    public void configure(String name, CompoundTag appearance, UUID father, String fatherName) {
        // Blank or null names fall back to the default, and longer names are cut to 32 characters.
        this.childName = name == null || name.isBlank() ? "Namekian Child" : name.substring(0, Math.min(32, name.length()));
        this.childAppearance = appearance == null ? new CompoundTag() : appearance.m_6426_();
        this.hatchTicks = 0;
        this.fatherUuid = father;
        this.fatherName = fatherName == null || fatherName.isBlank() ? "Unknown" : fatherName;
        m_6596_();
    }

    /**
     * The instanceof check also yields the ServerLevel needed for spawning.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, NamekianEggBlockEntity egg) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        egg.hatchTicks++;
        // Marks the entity changed every 100 ticks, so saved progress lags by at most 100 ticks
        // after a reload.
        if (egg.hatchTicks % 100 == 0) egg.m_6596_();
        if (egg.hatchTicks < HATCH_TIME) return;

        Villager child = EntityType.f_20492_.m_20615_(serverLevel);
        // If creation fails, the counter keeps rising and hatching is retried on the next tick.
        if (child == null) return;
        child.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5, 0, 0);
        child.m_6863_(true);
        child.m_6518_(serverLevel, serverLevel.m_6436_(pos), MobSpawnType.BREEDING, null, null);
        com.dragonminez.common.stats.character.Character character = VillagerCharacterData.createForRace("namekian", "male");
        // Loads from a copy of the stored appearance, and any failure leaves the race defaults
        // from createForRace in place.
        try { character.load(egg.childAppearance.m_6426_()); } catch (Throwable ignored) {}
        character.setRace("namekian");
        VillagerCharacterData.save(child, character);
        child.getPersistentData().m_128379_("dmz_player_appearance_edited", true);
        child.getPersistentData().m_128379_("dmz_egg_child_naked", true);
        VillagerClothingData.setAll(child, "", "", "", "");
        // Without a father, the child gets no parent or follow data.
        if (egg.fatherUuid != null) {
            child.getPersistentData().m_128362_("dmz_father_uuid", egg.fatherUuid);
            child.getPersistentData().m_128359_("dmz_father_name", egg.fatherName);
            child.getPersistentData().m_128362_("dmz_follow_owner", egg.fatherUuid);
            child.getPersistentData().m_128379_("dmz_following", true);
        }
        child.m_6593_(Component.m_237113_(egg.childName));
        child.m_20340_(true);
        serverLevel.m_7967_(child);
        // Removing the egg block ends its ticking, so each egg hatches once.
        serverLevel.m_7471_(pos, false);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("ChildAppearance", childAppearance.m_6426_());
        tag.m_128359_("ChildName", childName);
        tag.m_128405_("HatchTicks", hatchTicks);
        if (fatherUuid != null) tag.m_128362_("Father", fatherUuid);
        tag.m_128359_("FatherName", fatherName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        childAppearance = tag.m_128469_("ChildAppearance").m_6426_();
        childName = tag.m_128461_("ChildName");
        hatchTicks = tag.m_128451_("HatchTicks");
        // Father is optional, so a missing key restores null and the child hatches without follow
        // data.
        fatherUuid = tag.m_128403_("Father") ? tag.m_128342_("Father") : null;
        fatherName = tag.m_128461_("FatherName");
    }
}
