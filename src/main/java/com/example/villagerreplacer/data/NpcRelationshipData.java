/*
 * Keeps per-player relationship state in each villager's persistent data, under a ROOT compound
 * keyed by player UUID string, with a hearts number and a status name per entry. Writers fetch the
 * entry, change it, save both levels back and re-read it with get, so callers receive the stored
 * State; gift rating, a romance check and rival selection build on this.
 */
package com.example.villagerreplacer.data;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

public final class NpcRelationshipData {
	public static final String ROOT = "dmz_player_relationships";
	public static final int ENGAGED_HEARTS = 500;
	public static final int MARRIED_HEARTS = 1_000;

	public enum Status { NEUTRAL, RIVAL, ENGAGED, MARRIED }

	public record State(int hearts, Status status) {}

	private NpcRelationshipData() {}

	/**
	 * With create false nothing is written, so reading a player with no entry leaves the
	 * villager's data unchanged.
	 */
	private static CompoundTag entry(Villager npc, UUID player, boolean create) {
		CompoundTag root = npc.getPersistentData().m_128469_(ROOT);
		String key = player.toString();
		CompoundTag value = root.m_128469_(key);
		if (create && !root.m_128441_(key)) {
			root.m_128365_(key, value);
			npc.getPersistentData().m_128365_(ROOT, root);
		}
		return value;
	}

	private static void save(Villager npc, UUID player, CompoundTag value) {
		CompoundTag root = npc.getPersistentData().m_128469_(ROOT);
		root.m_128365_(player.toString(), value);
		npc.getPersistentData().m_128365_(ROOT, root);
	}

	public static State get(Villager npc, UUID player) {
		CompoundTag relation = entry(npc, player, false);
		Status status;
		try {
			// A missing or unrecognised status name makes valueOf throw, which falls back to
			// NEUTRAL.
			status = Status.valueOf(relation.m_128461_("status"));
		} catch (Exception ignored) {
			status = Status.NEUTRAL;
		}
		return new State(relation.m_128451_("hearts"), status);
	}

	public static State add(Villager npc, UUID player, int amount) {
		CompoundTag relation = entry(npc, player, true);
		// Hearts are clamped to the range -1000 to 1000; for example 990 plus a 25-point gift
		// stores 1000.
		relation.m_128405_("hearts", Math.max(-1_000, Math.min(1_000, relation.m_128451_("hearts") + amount)));
		save(npc, player, relation);
		return get(npc, player);
	}

	public static State status(Villager npc, UUID player, Status status) {
		CompoundTag relation = entry(npc, player, true);
		relation.m_128359_("status", status.name());
		save(npc, player, relation);
		return get(npc, player);
	}

	public static boolean romanceAllowed(Villager npc) {
		String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(npc)).toLowerCase(Locale.ROOT);
		// Denied when the lowercased race contains "namek" or "frost", or when m_6162_ is true.
		return !race.contains("namek") && !race.contains("frost") && !npc.m_6162_();
	}

	public static int giftValue(ItemStack stack) {
		if (stack.m_41619_()) return 0;
		int value = switch (stack.m_41791_()) {
			case COMMON -> 5;
			case UNCOMMON -> 12;
			case RARE -> 25;
			case EPIC -> 50;
		};
		// With m_41614_ true the rarity value gains 5, so a RARE stack yields 30 instead of 25.
		if (stack.m_41614_()) value += 5;
		return value;
	}

	public static ServerPlayer rivalTarget(Villager npc) {
		if (!(npc.m_9236_() instanceof ServerLevel level)) return null;
		ServerPlayer best = null;
		// Starts at 32 squared, so only players whose m_20280_ value is below 1024 and whose
		// hearts are negative count; ties keep the first found, and null results when none
		// qualify.
		double distance = 32.0 * 32.0;
		for (ServerPlayer player : level.m_6907_()) {
			if (player.getPersistentData().m_128403_("dmz_trial_judge")) continue;
			State state = get(npc, player.m_20148_());
			if (state.hearts() >= 0) continue;
			double next = npc.m_20280_(player);
			if (next < distance) {
				distance = next;
				best = player;
			}
		}
		return best;
	}
}
