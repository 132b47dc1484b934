/*
 * Applies a player's chosen items to a villager's four clothing slots, with one item id string per
 * slot. On the server, handle checks the sender, the target and the distance. When the villager
 * has a stored dmz_father_uuid, the sender must match it and also pass
 * CreateNamekianEggPacket.isNamekian. Each id goes through valid, which turns anything not
 * permitted into an empty string. VillagerClothingData.setAll stores the four results, two flags
 * are updated, and a fresh VillagerSyncPayload is sent to clients tracking the villager.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.NpcRaceEquipmentRules;
import com.example.villagerreplacer.data.VillagerClothingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public record UpdateVillagerClothingPacket(int entityId, String head,
                                           String chest, String legs, String feet) {

    public static void encode(UpdateVillagerClothingPacket msg,
                              FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // Null slots are written as empty strings; after valid, an empty string means no clothing
        // in that slot.
        buf.m_130072_(msg.head == null ? "" : msg.head, 128);
        buf.m_130072_(msg.chest == null ? "" : msg.chest, 128);
        buf.m_130072_(msg.legs == null ? "" : msg.legs, 128);
        buf.m_130072_(msg.feet == null ? "" : msg.feet, 128);
    }

    public static UpdateVillagerClothingPacket decode(FriendlyByteBuf buf) {
        // Reads the id and the four strings in the same order, and with the same 128 limits, as
        // encode.
        return new UpdateVillagerClothingPacket(
                buf.readInt(), buf.m_130136_(128),
                buf.m_130136_(128), buf.m_130136_(128), buf.m_130136_(128));
    }

    public static void handle(UpdateVillagerClothingPacket msg,
                              Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            Entity entity = player.m_284548_().m_6815_(msg.entityId);
            if (!(entity instanceof Villager villager)
                    || player.m_20280_(villager) > 64.0) return;
            // Villagers without a dmz_father_uuid can be dressed by any player in range; only
            // children with a recorded father are restricted.
            if (villager.getPersistentData().m_128403_("dmz_father_uuid")) {
                boolean guardian = player.m_20148_()
                        .equals(villager.getPersistentData()
                                .m_128342_("dmz_father_uuid"));
                if (!guardian || !CreateNamekianEggPacket.isNamekian(player)) {
                    player.m_5661_(Component.m_237113_(
                            "Only this child's Namekian guardian can change their clothing."), true);
                    return;
                }
            }

            // A bad id does not stop the update. That slot is stored as empty while the valid
            // slots are still set.
            VillagerClothingData.setAll(villager,
                    valid(villager, msg.head, EquipmentSlot.HEAD),
                    valid(villager, msg.chest, EquipmentSlot.CHEST),
                    valid(villager, msg.legs, EquipmentSlot.LEGS),
                    valid(villager, msg.feet, EquipmentSlot.FEET));
            // Both flags change on every accepted update, even when all four slots end up empty.
            villager.getPersistentData().m_128379_("dmz_egg_child_naked", false);
            villager.getPersistentData().m_128379_("dmz_customized", true);
            // The full payload is rebuilt after the change, so tracking clients see the new
            // clothing along with all other villager state.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(
                            () -> villager),
                    new VillagerReplacerClientSync(villager.m_19879_(),
                            VillagerSyncPayload.create(villager)));
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Returns raw unchanged only when it passes NpcRaceEquipmentRules.isAllowedClothing, parses in
     * the dragonminez namespace, names a registered item, and that item's slot equals the
     * requested one. Every other outcome, including any thrown error, gives an empty string.
     * Example: a chest piece sent in the head field fails the slot comparison and becomes empty.
     */
    private static String valid(Villager villager, String raw, EquipmentSlot slot) {
        if (raw == null || raw.isBlank()) return "";
        if (!NpcRaceEquipmentRules.isAllowedClothing(villager, raw)) return "";
        try {
            ResourceLocation id = ResourceLocation.m_135820_(raw);
            if (id == null || !"dragonminez".equals(id.m_135827_())) return "";

            Item item = ForgeRegistries.ITEMS.getValue(id);
            // ArmorItem is tested first. Other items reach the Equipable test, and items that are
            // neither are rejected.
            if (item instanceof ArmorItem armor) {
                return armor.m_40402_() == slot ? raw : "";
            }

            if (!(item instanceof Equipable equipable)) return "";
            return equipable.m_40402_() == slot ? raw : "";
        } catch (Throwable ignored) {
            return "";
        }
    }
}
