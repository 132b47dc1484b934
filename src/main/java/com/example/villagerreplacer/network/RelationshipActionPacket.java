/*
 * Applies a player's relationship action (gift, rival, engage or marry) to a villager and reports
 * the resulting state back. The server checks that the sender exists, that the id is a villager
 * and that the distance is within 64. The chosen action then checks its own conditions. A rejected
 * gift, engagement or marriage returns early with no reply, whereas a successful action, a rival
 * request with non-negative hearts or an unknown action still sends a fresh
 * RelationshipStatePacket.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record RelationshipActionPacket(int entityId, String action, int slot) {
    public static void encode(RelationshipActionPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        // The action name is bounded at 16 in both encode and decode; unknown names fall through
        // to the default case.
        buf.m_130072_(packet.action, 16);
        buf.writeInt(packet.slot);
    }

    public static RelationshipActionPacket decode(FriendlyByteBuf buf) {
        return new RelationshipActionPacket(buf.readInt(), buf.m_130136_(16), buf.readInt());
    }

    public static void handle(RelationshipActionPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> run(ctx.getSender(), packet));
        ctx.setPacketHandled(true);
    }

    private static void run(ServerPlayer player, RelationshipActionPacket packet) {
        if (player == null) {
            return;
        }
        Entity entity = player.m_284548_().m_6815_(packet.entityId);
        if (!(entity instanceof Villager npc) || player.m_20280_(npc) > 64.0) {
            return;
        }

        NpcRelationshipData.State state = NpcRelationshipData.get(npc, player.m_20148_());
        switch (packet.action) {
            case "GIFT" -> {
                // The client-chosen slot is bounds-checked against the inventory size before it is
                // read.
                if (packet.slot < 0 || packet.slot >= player.m_150109_().m_6643_()) {
                    return;
                }
                ItemStack held = player.m_150109_().m_8020_(packet.slot);
                // Items with a gift value of zero or less are refused and nothing is consumed.
                int value = NpcRelationshipData.giftValue(held);
                if (value <= 0) {
                    return;
                }
                // A one-item copy is offered to the villager's inventory. Only when the check on
                // the result passes is the held stack reduced by one and the hearts raised by the
                // gift value.
                ItemStack one = held.m_41777_();
                one.m_41764_(1);
                if (!npc.m_35311_().m_19173_(one).m_41619_()) {
                    return;
                }
                held.m_41774_(1);
                state = NpcRelationshipData.add(npc, player.m_20148_(), value);
            }
            case "RIVAL" -> {
                // Rival status can be set only while hearts are negative; otherwise the current
                // state is simply sent back.
                if (state.hearts() < 0) {
                    state = NpcRelationshipData.status(npc, player.m_20148_(), NpcRelationshipData.Status.RIVAL);
                }
            }
            case "ENGAGE" -> {
                // The conditions run in order and consume is last, so the ring is taken only after
                // the romance and hearts checks pass.
                if (!NpcRelationshipData.romanceAllowed(npc) || state.hearts() < NpcRelationshipData.ENGAGED_HEARTS
                        || !consume(player, ModBlocks.ENGAGEMENT_RING.get())) {
                    return;
                }
                state = NpcRelationshipData.status(npc, player.m_20148_(), NpcRelationshipData.Status.ENGAGED);
            }
            case "MARRY" -> {
                // Marriage also requires the current status to be ENGAGED, so engaging must come
                // first.
                if (!NpcRelationshipData.romanceAllowed(npc) || state.hearts() < NpcRelationshipData.MARRIED_HEARTS
                        || state.status() != NpcRelationshipData.Status.ENGAGED
                        || !consume(player, ModBlocks.WEDDING_RING.get())) {
                    return;
                }
                state = NpcRelationshipData.status(npc, player.m_20148_(), NpcRelationshipData.Status.MARRIED);
            }
            default -> {
            }
        }
        // State is read again so the packet reflects what is stored, whichever branch ran.
        state = NpcRelationshipData.get(npc, player.m_20148_());
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new RelationshipStatePacket(npc.m_19879_(), state.hearts(), state.status().name(),
                        NpcRelationshipData.romanceAllowed(npc)));
    }

    /**
     * Pays with the first slot holding the item. When player.m_150110_().f_35937_ is set, the
     * stack is left unchanged but the method still returns true.
     */
    private static boolean consume(ServerPlayer player, Item item) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(item)) {
                if (!player.m_150110_().f_35937_) {
                    player.m_150109_().m_8020_(slot).m_41774_(1);
                }
                return true;
            }
        }
        return false;
    }
}
