/*
 * Lets a player name a villager child. The client sends an entity id and a name; on the server the
 * work is queued onto the main thread. It then checks the sender, that the entity is a villager in
 * range, and that the sender's UUID equals the child's stored dmz_father_uuid before the name is
 * applied.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

public record RenameChildPacket(int entityId, String name) {

    public static void encode(RenameChildPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        // A null name is sent as an empty string, which rename later rejects as blank.
        buf.m_130072_(msg.name == null ? "" : msg.name, 32);
    }

    public static RenameChildPacket decode(FriendlyByteBuf buf) {
        return new RenameChildPacket(buf.m_130242_(), buf.m_130136_(32));
    }

    public static void handle(RenameChildPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> rename(context.getSender(), msg));
        context.setPacketHandled(true);
    }

    private static void rename(ServerPlayer player, RenameChildPacket msg) {
        if (player == null) return;
        Entity entity = player.m_9236_().m_6815_(msg.entityId);
        // Returns silently, with no chat message, when the id is not a villager or the value from
        // m_20280_ exceeds 64.0.
        if (!(entity instanceof Villager child) || player.m_20280_(child) > 64.0D) return;
        // A child with no dmz_father_uuid fails this check too, so only children with a recorded
        // father can be named.
        if (!child.getPersistentData().m_128403_("dmz_father_uuid") || !player.m_20148_().equals(child.getPersistentData().m_128342_("dmz_father_uuid"))) {
            player.m_5661_(Component.m_237113_("Only this child's father can choose their name."), true);
            return;
        }

        // Stripping first means a name made only of spaces counts as empty and is refused.
        String clean = msg.name == null ? "" : msg.name.strip();
        if (clean.isEmpty()) {
            player.m_5661_(Component.m_237113_("Enter a name for your child."), true);
            return;
        }
        // Cuts the name to at most 32 characters, the same limit used on the wire.
        if (clean.length() > 32) clean = clean.substring(0, 32);
        child.m_6593_(Component.m_237113_(clean));
        child.m_20340_(true);
        player.m_5661_(Component.m_237113_("Your child is now named " + clean + "."), true);
    }
}
