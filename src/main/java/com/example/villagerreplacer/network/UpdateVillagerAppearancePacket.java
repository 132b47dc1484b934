package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerCharacterData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request from the appearance screen's SAVE: a full character tag plus the model variant
 * under "NPCModel". The server sanitizes it before keeping it.
 */
public record UpdateVillagerAppearancePacket(int entityId, CompoundTag tag) {
    public static void encode(UpdateVillagerAppearancePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.tag);
    }

    public static UpdateVillagerAppearancePacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        CompoundTag tag = buf.m_130260_();
        // A missing tag becomes an empty compound, so update never sees null.
        return new UpdateVillagerAppearancePacket(id, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(UpdateVillagerAppearancePacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> update(ctx.getSender(), msg));
        ctx.setPacketHandled(true);
    }

    private static void update(ServerPlayer player, UpdateVillagerAppearancePacket msg) {
        if (player == null) return;
        Entity entity = player.m_284548_().m_6815_(msg.entityId);
        if (!(entity instanceof Villager villager)) return;
        // far is tested first, then the father check. A villager with no stored father takes a
        // look from any player in range.
        boolean far = player.m_20280_(villager) > 64.0D;
        // A villager with a stored father (a child) takes a new look only from that father.
        if (far || villager.getPersistentData().m_128403_("dmz_father_uuid")
                && !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_father_uuid"))) {
            // Out of range the sender gets no message, only the resync below.
            if (!far) player.m_5661_(Component.m_237113_("Only this child's father can change their appearance."), true);
            // The sender's client drew the look it sent; the villager's state tells it the look stays.
            VillagerReplacerClientSync.send(villager, player);
            return;
        }
        com.dragonminez.common.stats.character.Character character = VillagerCharacterData.get(villager);
        // A bad or partial tag keeps whatever could not be read from the stored character.
        try { character.load(msg.tag.m_6426_()); } catch (Throwable ignored) {}
        VillagerCharacterData.sanitize(character);
        VillagerCharacterData.save(villager, character);
        // Without "NPCModel" in the tag, the stored model becomes blank.
        villager.getPersistentData().m_128359_("dmz_model", msg.tag.m_128461_("NPCModel"));
        villager.getPersistentData().m_128379_("dmz_player_appearance_edited", true);
        // All tracking clients get the saved, sanitized look, which may differ from what was sent.
        VillagerReplacerClientSync.send(villager);
    }
}
