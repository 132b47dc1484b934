/*
 * Handles villager orders sent from a client: squad membership, following, forced and HUD-slot
 * forms, combat mode, a day off, and a plain sync request. The queued server task looks up the
 * villager, requires it to be in range, and applies two ownership checks before dispatching on the
 * command string. Each recognized command that completes ends by sending a
 * VillagerReplacerClientSync, built by VillagerSyncPayload.create, to clients tracking the
 * villager. Unknown commands and failed checks return early and send nothing.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record VillagerCommandPacket(int entityId, String command,
                                    String form, String group) {

    public static void encode(VillagerCommandPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // Unlike form and group, command has no null fallback, so the sender must always supply
        // one.
        buf.m_130072_(msg.command, 32);
        buf.m_130072_(msg.form == null ? "" : msg.form, 64);
        buf.m_130072_(msg.group == null ? "" : msg.group, 64);
    }

    public static VillagerCommandPacket decode(FriendlyByteBuf buf) {
        return new VillagerCommandPacket(buf.readInt(), buf.m_130136_(32), buf.m_130136_(64), buf.m_130136_(64));
    }

    public static void handle(VillagerCommandPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            Entity entity = player.m_284548_().m_6815_(msg.entityId);
            if (!(entity instanceof Villager villager) || player.m_20280_(villager) > 64.0D) return;
            // When m_6162_ is true and a father UUID is stored, commands from anyone but that
            // father are ignored. Other villagers skip this check.
            if (villager.m_6162_()
                    && villager.getPersistentData().m_128403_("dmz_father_uuid")
                    && !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_father_uuid"))) {
                return;
            }
            // A villager already in a squad takes commands only from a player it is a squad member
            // of. request_sync is exempt, so any player in range can still read its state.
            if (!"request_sync".equals(msg.command)
                    && VillagerCharacterData.isSquadMember(villager)
                    && !VillagerCharacterData.isSquadMemberOf(villager, player.m_20148_())) {
                return;
            }
            switch (msg.command) {
                case "invite_squad" -> VillagerCharacterData.joinSquad(villager, player.m_20148_());
                case "leave_squad" -> {
                    // Leaving is refused, with no sync, unless the villager is in the sender's
                    // squad.
                    if (!VillagerCharacterData.isSquadMemberOf(villager, player.m_20148_())) return;
                    VillagerCharacterData.leaveSquad(villager);
                }
                case "follow" -> {
                    // Storing the owner's UUID alongside the flag lets the sync payload report
                    // whom the villager follows.
                    villager.getPersistentData().m_128362_("dmz_follow_owner",
                            player.m_20148_());
                    villager.getPersistentData().m_128379_("dmz_following", true);
                    villager.m_21573_().m_26573_();
                }
                case "stay" -> {
                    villager.getPersistentData().m_128379_("dmz_following",
                            false);
                    // Removing the owner key means the sync payload omits dmz_follow_owner after a
                    // stay order.
                    villager.getPersistentData().m_128473_("dmz_follow_owner");
                    villager.m_21573_().m_26573_();
                }
                case "force_form" -> {
                    String form = msg.form == null ? "" : msg.form.trim();
                    String group = msg.group == null ? "" : msg.group.trim();
                    // Both strings must be non-blank after trimming. The entry must also exist for
                    // the villager's normalized race and be trained, or the command returns
                    // without a sync.
                    if (form.isBlank() || group.isBlank()) return;
                    String race = VillagerCharacterData.normalizeRace(
                            VillagerCharacterData.displayRace(villager));
                    DmzFormCatalog.Entry forced = DmzFormCatalog.find(
                            race, group, form);
                    if (forced == null || !VillagerTrainingData.hasForm(
                            villager, forced.group(), forced.id())) return;
                    VillagerCharacterData.setActiveForm(villager, forced.group(), forced.id());
                    String formAnimation = DmzFormCatalog.animation(
                            race, forced.group(), forced.id());
                    // Trackers also get a melee animation packet for the new form, sent before the
                    // general sync below.
                    NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                            new VillagerMeleeAnimationPacket(villager.m_19879_(), formAnimation, 1.0F, 14));
                }
                case "base_form" -> VillagerCharacterData.clearActiveForm(villager);
                // Example: assign_form_slot_3 ends in '3', and '3' minus '0' gives slot 3, so only
                // slots 1 to 3 reach setHudForm.
                case "assign_form_slot_1", "assign_form_slot_2", "assign_form_slot_3" -> {
                    // the slot number is the command's trailing digit
                    int slot = msg.command.charAt(msg.command.length() - 1) - '0';
                    String form = msg.form == null ? "" : msg.form.trim();
                    String group = msg.group == null ? "" : msg.group.trim();
                    String race = VillagerCharacterData.normalizeRace(
                            VillagerCharacterData.displayRace(villager));
                    DmzFormCatalog.Entry entry = DmzFormCatalog.find(
                            race, group, form);
                    // The form must be found for the race and already trained before it is placed
                    // in the HUD slot; otherwise nothing is synced.
                    if (entry == null || !VillagerTrainingData.hasForm(
                            villager, entry.group(), entry.id())) return;
                    VillagerTrainingData.setHudForm(villager, slot,
                            entry.group(), entry.id());
                }
                case "cycle_combat" -> {
                    VillagerCombatData.cycle(villager);
                    villager.m_6710_(null);
                }
                case "day_off" -> villager.getPersistentData().m_128379_("dmz_day_off", true);
                // request_sync changes nothing and falls through to the sync send below.
                case "request_sync" -> {}
                default -> {
                    // Any other command string returns here, so no sync is sent.
                    return;
                }
            }
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                    new VillagerReplacerClientSync(villager.m_19879_(),
                            VillagerSyncPayload.create(villager)));
        });
        ctx.setPacketHandled(true);
    }
}
