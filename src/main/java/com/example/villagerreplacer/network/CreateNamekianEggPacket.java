/*
 * Handles a client request to lay a Namekian egg at the sender's position. The record carries a
 * child name and an appearance tag. `encode` and `decode` move them over the wire. `handle` defers
 * `create` to the main thread, where these checks run in order: race, cooldown, then room at the
 * player's position. Only after all three pass is a Namekian character built, the egg block placed
 * and configured, and the cooldown recorded in the player's persistent data.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.block.NamekianEggBlockEntity;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record CreateNamekianEggPacket(String childName, CompoundTag appearance) {

    /**
     * Persistent-data key holding the absolute game tick at which this player may create another
     * egg.
     */
    private static final String COOLDOWN = "dmz_namekian_egg_cooldown";
    /**
     * 6000 ticks; at 20 ticks per second, that is five minutes between eggs.
     */
    private static final long COOLDOWN_TICKS = 6000L;

    public static void encode(CreateNamekianEggPacket msg, FriendlyByteBuf buf) {
        // A null name is sent as an empty string. The 32-character cap here must match the cap
        // `decode` reads with.
        buf.m_130072_(msg.childName == null ? "" : msg.childName, 32);
        buf.m_130079_(msg.appearance);
    }
    public static CreateNamekianEggPacket decode(FriendlyByteBuf buf) {
        String childName = buf.m_130136_(32);
        CompoundTag tag = buf.m_130260_();
        // A missing tag becomes an empty one, so `create` can always copy and load it.
        return new CreateNamekianEggPacket(childName, tag == null ? new CompoundTag() : tag);
    }
    public static void handle(CreateNamekianEggPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // World changes must happen on the server thread, so the work is queued there. `getSender`
        // may be null, which `create` rejects.
        context.enqueueWork(() -> create(context.getSender(), msg));
        context.setPacketHandled(true);
    }

    private static void create(ServerPlayer player, CreateNamekianEggPacket msg) {
        if (player == null) return;
        if (!isNamekian(player)) {
            player.m_5661_(Component.m_237113_("Only a Namekian player can create this egg. Your DMZ race was not recognized as Namekian."), true);
            return;
        }

        long now = player.m_284548_().m_46467_();
        // Compared against the current game time. For example, an egg made at tick 1000 stores
        // 7000, so requests before tick 7000 are refused.
        long ready = player.getPersistentData().m_128454_(COOLDOWN);
        if (now < ready) {
            player.m_5661_(Component.m_237113_("You must wait before creating another Namekian egg."), true);
            return;
        }

        BlockPos pos = player.m_20183_();
        // The block at the player's own position must pass this state check, because the egg is
        // placed exactly there.
        if (!player.m_284548_().m_8055_(pos).m_247087_()) {
            player.m_5661_(Component.m_237113_("There is no room directly beneath you for the egg."), true);
            return;
        }

        com.dragonminez.common.stats.character.Character child = VillagerCharacterData.createForRace("namekian", "male");
        // Loads a copy of the client's tag. If loading fails, the default Namekian character built
        // above is kept.
        try { child.load(msg.appearance.m_6426_()); } catch (Throwable ignored) {}
        // Set after loading, so the client-sent appearance cannot change the race.
        child.setRace("namekian");
        VillagerCharacterData.sanitize(child);
        player.m_284548_().m_7731_(pos, ModBlocks.NAMEKIAN_EGG.get().m_49966_(), 3);
        BlockEntity blockEntity = player.m_284548_().m_7702_(pos);
        if (blockEntity instanceof NamekianEggBlockEntity egg) {
            egg.configure(msg.childName, child.save(), player.m_20148_(), player.m_36316_().getName());
            // Lift the player on top of the newly placed egg
            player.m_6021_(player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_());
            // The cooldown is recorded only once the egg is configured, so a failed placement
            // costs nothing.
            player.getPersistentData().m_128356_(COOLDOWN, now + COOLDOWN_TICKS);
            player.m_5661_(Component.m_237113_("A Namekian egg has been created. It will hatch in one minute."), true);
        } else {
            // Removes the placed block if it lacks the expected egg entity, rather than leaving an
            // unconfigured egg.
            player.m_284548_().m_7471_(pos, false);
        }
    }

    public static boolean isNamekian(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE)
                .map(stats -> isNamekianRace(stats.getCharacter().getRaceName()))
                .orElse(false);
    }

    private static boolean isNamekianRace(String race) {
        if (race == null) return false;
        String normalized = VillagerCharacterData.normalizeRace(race);
        // Any normalized race containing "namek" is accepted.
        return "namekian".equals(normalized) || "namek".equals(normalized) || normalized.contains("namek");
    }
}
