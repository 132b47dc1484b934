/*
 * Carries one NPC reply from the server to a client: the entity id, the NPC's name (bounded at 64
 * in both encode and decode) and the reply text (bounded at 1200). On receipt, the work is queued
 * and handed to NpcChatScreen.receive only on the client side.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.gui.NpcChatScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record NpcChatResponsePacket(int entityId, String npcName, String response) {
    public static void encode(NpcChatResponsePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130072_(packet.npcName, 64);
        buf.m_130072_(packet.response, 1200);
    }

    public static NpcChatResponsePacket decode(FriendlyByteBuf buf) {
        return new NpcChatResponsePacket(buf.readInt(), buf.m_130136_(64), buf.m_130136_(1200));
    }

    public static void handle(NpcChatResponsePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // DistExecutor keeps the client-only screen class off any dedicated-server code path.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NpcChatScreen.receive(packet.entityId, packet.npcName, packet.response)));
        ctx.setPacketHandled(true);
    }
}
