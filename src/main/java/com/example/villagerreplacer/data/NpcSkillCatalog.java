/*
 * Holds a fixed catalog of ki techniques and matches free chat text against it. Both lookups
 * lowercase the text and turn hyphens and underscores into spaces before substring checks, so
 * matching ignores case and separator style.
 */
package com.example.villagerreplacer.data;

import java.util.List;
import java.util.Locale;

public final class NpcSkillCatalog {
	public record Entry(String id, String name, String description, int power, int ki, int cooldown, int cost) {}

	/**
	 * Order matters: mentioned returns the first entry that matches, and its fallback returns
	 * index 0, Ki Blast.
	 */
	private static final List<Entry> ALL = List.of(
			new Entry("ki_blast", "Ki Blast", "Basic ranged ki attack", 10, 5, 20, 5),
			new Entry("ki_wave", "Ki Wave", "Focused beam technique", 30, 15, 60, 8),
			new Entry("galick_gun", "Galick Gun", "Heavy purple beam", 42, 22, 75, 12),
			new Entry("masenko", "Masenko", "Fast focused beam", 38, 18, 65, 10),
			new Entry("kamehameha", "Kamehameha", "Signature full-power wave", 55, 28, 95, 15),
			new Entry("final_flash", "Final Flash", "Massive piercing wave", 70, 36, 120, 20),
			new Entry("big_bang_attack", "Big Bang Attack", "Dense explosive blast", 48, 24, 85, 14),
			new Entry("special_beam_cannon", "Special Beam Cannon", "High-power precision shot", 60, 30, 105, 18),
			new Entry("destructo_disc", "Destructo Disc", "Sharp high-speed ki projectile", 45, 22, 80, 13),
			new Entry("spirit_bomb", "Spirit Bomb", "Slow devastating energy attack", 90, 50, 150, 25),
			new Entry("afterimage", "Afterimage", "Quick movement technique", 0, 10, 80, 6),
			new Entry("guard", "Ki Guard", "Reinforces the body with ki", 15, 8, 50, 6));

	public static Entry mentioned(String message) {
		String text = normalize(message);
		// Names are normalized before comparison, so "final-flash" and "Final Flash" both match
		// Final Flash; ids are compared as written.
		for (Entry entry : ALL)
			if (text.contains(normalize(entry.name())) || text.contains(entry.id()))
				return entry;
		// Generic phrasing with no named technique falls back to Ki Blast; anything else yields
		// null.
		if (text.contains("ki attack") || text.contains("energy attack") || text.contains("ki move"))
			return ALL.get(0);
		return null;
	}

	public static List<Entry> all() {
		// The list comes from List.of, so callers cannot modify it.
		return ALL;
	}

	public static boolean isTeachingOffer(String message) {
		String text = normalize(message);
		return text.contains("want to learn") || text.contains("wanna learn") || text.contains("teach you") || text.contains("learn a ki");
	}

	private static String normalize(String value) {
		// A null message becomes empty, so mentioned returns null and isTeachingOffer returns
		// false instead of failing.
		return (value == null ? "" : value).toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ');
	}

	private NpcSkillCatalog() {}
}
