/*
 * Lets a father edit his child's character from the client. The server checks the villager and the
 * stored father UUID, then loads the sent tag over the stored character. It puts the old race
 * back, sanitizes the character, saves it and syncs the child to clients.
 */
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
 * Client request from a father to update his child's character. The child's race never changes.
 */
public record UpdateChildDataPacket(int entityId, CompoundTag tag) {
    public static void encode(UpdateChildDataPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.tag);
    }

    public static UpdateChildDataPacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        // An absent tag becomes an empty one, so update always has a tag to load.
        CompoundTag tag = buf.m_130260_();
        return new UpdateChildDataPacket(id, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(UpdateChildDataPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> update(ctx.getSender(), msg));
        ctx.setPacketHandled(true);
    }

    /**
     * Dropped silently without a sender, villager, or beyond 8 blocks; refused with a message to
     * anyone who is not the stored father, as RenameChildPacket does.
     */
    private static void update(ServerPlayer player, UpdateChildDataPacket msg) {
        if (player == null) return;
        Entity entity = player.m_9236_().m_6815_(msg.entityId);
        if (!(entity instanceof Villager child) || player.m_20280_(child) > 64.0D) return;
        // A villager without a stored father is refused too, not only a child of another player.
        if (!child.getPersistentData().m_128403_("dmz_father_uuid") || !player.m_20148_().equals(child.getPersistentData().m_128342_("dmz_father_uuid"))) {
            player.m_5661_(Component.m_237113_("Only this child's father can change their data."), true);
            return;
        }
        com.dragonminez.common.stats.character.Character character = VillagerCharacterData.get(child);
        // The race is read before loading so the sent tag cannot change it.
        String race = character.getRaceName();
        // A copy of the sent tag is loaded, and any exception is swallowed, so the update goes on
        // with whatever state the character is left in.
        try { character.load(msg.tag.m_6426_()); } catch (Throwable ignored) {}
        // Putting the saved race back keeps the child's race fixed, whatever the tag holds.
        character.setRace(race);
        VillagerCharacterData.sanitize(character);
        VillagerCharacterData.save(child, character);
        // The sync comes after saving, so tracking clients show the new data.
        VillagerReplacerClientSync.send(child);
        player.m_5661_(Component.m_237113_("Your child's data has been updated."), true);
    }
}
