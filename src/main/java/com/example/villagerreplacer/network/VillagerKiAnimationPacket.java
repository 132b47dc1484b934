/*
 * Carries a villager's entity id, an animation name, a hold flag and a duration from server to
 * client. There the handler passes them to VillagerClientSyncHandler.playKi on the main thread.
 * Encode and decode must keep the same field order.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client: play a ki animation (transformation, charge) on a villager; hold keeps its
 * last pose until the time runs out.
 */
public record VillagerKiAnimationPacket(int entityId, String animation, boolean hold, int durationTicks) {
    public static void encode(VillagerKiAnimationPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // A null animation is sent as "", and names are capped at 128 characters, the same cap
        // decode uses.
        buf.m_130072_(msg.animation == null ? "" : msg.animation, 128);
        buf.writeBoolean(msg.hold);
        // The duration is written as a variable-length int and read back with the matching
        // variable-length read.
        buf.m_130130_(msg.durationTicks);
    }

    public static VillagerKiAnimationPacket decode(FriendlyByteBuf buf) {
        return new VillagerKiAnimationPacket(buf.readInt(), buf.m_130136_(128), buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(VillagerKiAnimationPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The call runs only on the client side, so on a server the queued work does nothing.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                VillagerClientSyncHandler.playKi(msg.entityId, msg.animation, msg.hold, msg.durationTicks)));
        ctx.setPacketHandled(true);
    }
}
