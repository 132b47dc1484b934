/*
 * Handles a client's request to teach a villager a form. On the server it finds the villager
 * within 8 blocks and refuses babies. It looks the form up in DmzFormCatalog for the villager's
 * normalized race and refuses forms already known. It then spends training points before recording
 * the form, playing the transformation on tracking clients and syncing the villager. Each refusal
 * tells the sender why and spends nothing.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client request to teach a villager a DMZ form of its race, paid in training points.
 */
public record TrainVillagerPacket(int entityId, String group, String form) {
    /** Ticks the transformation animation runs on the clients. */
    private static final int TRANSFORM_TICKS = 40;

    public static void encode(TrainVillagerPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // A null group or form is sent as "", each capped at 64 characters, the same cap decode
        // reads with.
        buf.m_130072_(msg.group == null ? "" : msg.group, 64);
        buf.m_130072_(msg.form == null ? "" : msg.form, 64);
    }

    public static TrainVillagerPacket decode(FriendlyByteBuf buf) {
        return new TrainVillagerPacket(buf.readInt(), buf.m_130136_(64), buf.m_130136_(64));
    }

    public static void handle(TrainVillagerPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> train(ctx.getSender(), msg));
        ctx.setPacketHandled(true);
    }

    private static void train(ServerPlayer player, TrainVillagerPacket msg) {
        if (player == null) return;
        Entity entity = player.m_284548_().m_6815_(msg.entityId);
        // The distance is squared, so 64 is 8 blocks.
        if (!(entity instanceof Villager villager) || player.m_20280_(villager) > 64.0D) return;
        String name = villager.m_7755_().getString();
        // This is checked before the catalog and the points, so a baby never costs anything.
        if (villager.m_6162_()) {
            tell(player, name + " is too young to train a form.");
            return;
        }
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        // Both names are trimmed, so " x " finds the same entry as "x". From here on the entry's
        // own group and id are used.
        DmzFormCatalog.Entry entry = DmzFormCatalog.find(race, msg.group == null ? "" : msg.group.trim(),
                msg.form == null ? "" : msg.form.trim());
        if (entry == null) {
            tell(player, name + " cannot learn that form: it is not a " + race + " form.");
            return;
        }
        // This is checked before spending, so a form already known never costs points.
        if (VillagerTrainingData.hasForm(villager, entry.group(), entry.id())) {
            tell(player, name + " already knows " + entry.id() + ".");
            return;
        }
        // Spending takes the villager's points first and the player's for the rest, and nothing
        // when the total is short.
        if (!VillagerTPData.spendEffective(villager, player, entry.cost())) {
            tell(player, "Not enough training points to teach " + entry.id() + " (needs " + entry.cost() + ").");
            return;
        }
        // The form is recorded only after payment has succeeded.
        VillagerTrainingData.addForm(villager, entry.group(), entry.id());
        playTransformation(villager, DmzFormCatalog.animation(race, entry.group(), entry.id()));
        // The sync comes after recording, so clients see the new form.
        VillagerReplacerClientSync.send(villager);
        tell(player, name + " learned " + entry.id() + ".");
    }

    /** Shows the transformation to every client tracking the villager. */
    public static void playTransformation(Villager villager, String animation) {
        // The animation is sent with hold false for 40 ticks, which is 2 seconds at 20 ticks per
        // second.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                new VillagerKiAnimationPacket(villager.m_19879_(), animation, false, TRANSFORM_TICKS));
    }

    private static void tell(ServerPlayer player, String text) {
        player.m_5661_(Component.m_237113_(text), true);
    }
}
