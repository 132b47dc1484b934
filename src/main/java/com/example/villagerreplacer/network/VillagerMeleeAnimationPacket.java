/*
 * Plays a named animation on one villager for a set number of ticks, sent from the server to
 * clients. encode and decode write and read the four record fields in one fixed order. handle
 * queues the work onto the receiving side's main thread and runs it only on a client, passing the
 * fields to VillagerClientSyncHandler.playMelee.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client: play a melee (or body) animation on a villager for a number of ticks.
 */
public record VillagerMeleeAnimationPacket(int entityId, String animation, float speed, int durationTicks) {
    public static void encode(VillagerMeleeAnimationPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // A null animation is written as an empty string, so decode never produces a null name.
        // The 128 passed here must stay equal to the 128 that decode passes.
        buf.m_130072_(msg.animation == null ? "" : msg.animation, 128);
        buf.writeFloat(msg.speed);
        buf.m_130130_(msg.durationTicks);
    }

    public static VillagerMeleeAnimationPacket decode(FriendlyByteBuf buf) {
        // Reads the fields in the exact order encode writes them: entity id, animation, speed,
        // duration. Reordering either side corrupts every field after the change.
        return new VillagerMeleeAnimationPacket(buf.readInt(), buf.m_130136_(128), buf.readFloat(), buf.m_130242_());
    }

    public static void handle(VillagerMeleeAnimationPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // enqueueWork moves the call off the network thread. Because of the Dist.CLIENT check, the
        // runnable is never executed on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                VillagerClientSyncHandler.playMelee(msg.entityId, msg.animation, msg.speed, msg.durationTicks)));
        // The packet is marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
