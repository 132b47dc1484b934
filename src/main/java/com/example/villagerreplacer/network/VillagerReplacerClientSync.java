/*
 * Sends one villager's state as a CompoundTag, built by VillagerSyncPayload, from the server to
 * clients, together with the villager's entity id. The two send overloads differ only in their
 * target: every player tracking the villager, or a single player. handle queues
 * VillagerClientSyncHandler.apply on the client's main thread and does nothing on a dedicated
 * server.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-to-client snapshot of one villager, built by {@link VillagerSyncPayload}.
 */
public record VillagerReplacerClientSync(int entityId, CompoundTag tag) {
    /** Sends the villager's current state to everyone tracking it. */
    public static void send(Villager villager) {
        // TRACKING_ENTITY_AND_SELF addresses the players tracking this villager. The payload is
        // rebuilt on every call, so each packet reflects the villager's state at the moment of
        // sending.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
    }

    /** Sends the villager's current state to one player. */
    public static void send(Villager villager, ServerPlayer player) {
        // Builds the packet exactly as the broadcast form does, but delivers it to the given
        // player only.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
    }

    public static void encode(VillagerReplacerClientSync msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // The tag follows the id on the wire, and decode reads them back in that order.
        buf.m_130079_(msg.tag);
    }

    public static VillagerReplacerClientSync decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        CompoundTag tag = buf.m_130260_();
        // If reading the tag yields null, an empty CompoundTag takes its place, so apply never
        // receives a null tag.
        return new VillagerReplacerClientSync(id, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(VillagerReplacerClientSync msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // This has the same client-only, main-thread dispatch as the melee packet. The packet is
        // marked handled before apply actually runs.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                VillagerClientSyncHandler.apply(msg.entityId, msg.tag)));
        ctx.setPacketHandled(true);
    }
}
