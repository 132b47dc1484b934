/*
 * Handles a client's request to have a child with a married villager. It checks distance,
 * marriage, whether romance is allowed, opposite sexes and a per-player cooldown. It then builds a
 * baby villager beside the partner and gives it a character of the partner's race, father and
 * follow data, a name and clothing. Finally it adds the baby to the level and starts the cooldown.
 * Each refusal is reported on the sender's action bar and changes nothing.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.data.VillagerNameData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for a child with the villager the sender is married to. The baby takes the
 * villager's race, has the sender as father and follows him, as a hatched egg child does.
 */
public record ProduceVillagerPacket(int entityId) {
    /**
     * This player persistent key holds the game time from which another child is allowed.
     */
    private static final String COOLDOWN = "dmz_produce_villager_cooldown";
    /** 300 seconds, the same wait as the Namekian egg. */
    private static final long COOLDOWN_TICKS = 6000L;

    public static void encode(ProduceVillagerPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static ProduceVillagerPacket decode(FriendlyByteBuf buf) {
        return new ProduceVillagerPacket(buf.readInt());
    }

    public static void handle(ProduceVillagerPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The work runs on the server thread, and the sender may be null, which produce checks
        // first.
        ctx.enqueueWork(() -> produce(ctx.getSender(), msg));
        ctx.setPacketHandled(true);
    }

    private static void produce(ServerPlayer player, ProduceVillagerPacket msg) {
        if (player == null) return;
        ServerLevel level = player.m_284548_();
        Entity entity = level.m_6815_(msg.entityId);
        // The distance is squared, so 64 means 8 blocks.
        if (!(entity instanceof Villager partner) || player.m_20280_(partner) > 64.0D) return;
        String name = partner.m_7755_().getString();
        if (NpcRelationshipData.get(partner, player.m_20148_()).status() != NpcRelationshipData.Status.MARRIED) {
            tell(player, "You must be married to " + name + " to have a child together.");
            return;
        }
        if (!NpcRelationshipData.romanceAllowed(partner)) {
            tell(player, name + " cannot have a child.");
            return;
        }
        // dmz_player_sex is "male" or "female"; the villager's gender is read the same way.
        String sex = player.getPersistentData().m_128461_("dmz_player_sex");
        // Any villager gender other than "female", in any letter case, counts as "male".
        String partnerSex = "female".equalsIgnoreCase(VillagerCharacterData.get(partner).getGender()) ? "female" : "male";
        // A player with no stored sex, or with the same sex as the villager, is refused.
        if (sex.isBlank() || sex.equals(partnerSex)) {
            tell(player, "You and " + name + " cannot have a child together.");
            return;
        }
        // Stored as an absolute game time, like the egg's cooldown.
        long now = level.m_46467_();
        // A missing key reads as 0, so the first request passes. After a child at game time 10000,
        // the next one is allowed from 16000.
        if (now < player.getPersistentData().m_128454_(COOLDOWN)) {
            tell(player, "You must wait before having another child.");
            return;
        }
        Villager child = EntityType.f_20492_.m_20615_(level);
        // If creation gives no entity, nothing happens and no cooldown is set.
        if (child == null) return;
        // The child is placed half a block off the partner's position on x and z.
        child.m_7678_(partner.m_20185_() + 0.5D, partner.m_20186_(), partner.m_20189_() + 0.5D, 0, 0);
        child.m_6863_(true);
        // The child is finalized as a breeding spawn, using the difficulty at the partner's
        // position.
        child.m_6518_(level, level.m_6436_(partner.m_20183_()), MobSpawnType.BREEDING, null, null);
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(partner));
        // This is "" when the player has no stats capability, so the half-Saiyan check below
        // cannot match.
        String fatherRace = player.getCapability(StatsCapability.INSTANCE)
                .map(stats -> VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName())).orElse("");
        // The child's sex is a 50/50 roll from the child's own random source.
        com.dragonminez.common.stats.character.Character character = VillagerCharacterData.createForRace(race,
                child.m_217043_().m_188503_(2) == 0 ? "male" : "female");
        // Saved before the child joins the level, so the random race setup leaves it alone; name and
        // clothes are then given as that setup would.
        VillagerCharacterData.save(child, character);
        // The flag is set only for a Saiyan and human pair either way round, partner "saiyan" with
        // father "human" or the reverse; two Saiyans get no flag.
        if (race.equals("saiyan") && fatherRace.equals("human") || race.equals("human") && fatherRace.equals("saiyan")) {
            child.getPersistentData().m_128379_("dmz_half_saiyan", true);
        }
        child.getPersistentData().m_128362_("dmz_father_uuid", player.m_20148_());
        child.getPersistentData().m_128359_("dmz_father_name", player.m_36316_().getName());
        // The father is stored as the owner to follow, and the following flag below turns
        // following on.
        child.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
        child.getPersistentData().m_128379_("dmz_following", true);
        VillagerNameData.ensureName(child);
        VillagerClothingData.initializeRandom(child);
        // The child joins the level only after all of its data is in place.
        level.m_7967_(child);
        // The cooldown starts only once the child exists.
        player.getPersistentData().m_128356_(COOLDOWN, now + COOLDOWN_TICKS);
        tell(player, "You and " + name + " have a baby: " + child.m_7755_().getString() + ".");
    }

    private static void tell(ServerPlayer player, String text) {
        // The true flag shows the message on the action bar above the hotbar instead of in chat.
        player.m_5661_(Component.m_237113_(text), true);
    }
}
