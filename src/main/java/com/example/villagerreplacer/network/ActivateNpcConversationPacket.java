/*
 * Carries one entity id from server to client, where the handler turns on NPC chat mode for that
 * villager.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.NpcChatMode;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client: the player called this villager by name, so their chat now goes to it.
 */
public record ActivateNpcConversationPacket(int entityId) {
    public static void encode(ActivateNpcConversationPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static ActivateNpcConversationPacket decode(FriendlyByteBuf buf) {
        return new ActivateNpcConversationPacket(buf.readInt());
    }

    public static void handle(ActivateNpcConversationPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The work is queued onto the main thread, and DistExecutor runs it only on the client
        // side, so a server receiving this packet does nothing.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NpcChatMode.activate(msg.entityId)));
        ctx.setPacketHandled(true);
    }
}
