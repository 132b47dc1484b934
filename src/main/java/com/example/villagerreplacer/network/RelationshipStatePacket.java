/*
 * Carries a villager's relationship state (entity id, hearts, a status string and a romance flag)
 * to the client. decode reads the fields in the same order encode writes them, and handle passes
 * them to RelationshipClientState.set on the main thread.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.RelationshipClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RelationshipStatePacket(int entityId, int hearts, String status, boolean romanceAllowed) {
    public static void encode(RelationshipStatePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.writeInt(packet.hearts);
        // The 16 here must match the 16 passed in decode, or the two sides would disagree on the
        // status field.
        buf.m_130072_(packet.status, 16);
        buf.writeBoolean(packet.romanceAllowed);
    }

    public static RelationshipStatePacket decode(FriendlyByteBuf buf) {
        return new RelationshipStatePacket(buf.readInt(), buf.readInt(), buf.m_130136_(16), buf.readBoolean());
    }

    public static void handle(RelationshipStatePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor runs the update only on the client side, so on a dedicated server the
        // queued task does nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RelationshipClientState.set(packet.entityId, packet.hearts, packet.status, packet.romanceAllowed)));
        context.setPacketHandled(true);
    }
}
