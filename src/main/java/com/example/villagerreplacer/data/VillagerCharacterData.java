package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.hair.HairManager;
import com.dragonminez.common.stats.character.Character;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;

/**
 * The villager's DMZ character, kept in its persistent data under "dmz_character" (the client copy
 * gets the whole sync payload there), plus its active form and squad keys.
 */
public final class VillagerCharacterData {
    private static final String KEY = "dmz_character";
    private static final String SQUAD = "dmz_squad_member";
    private static final String OWNER = "dmz_squad_owner";

    private VillagerCharacterData() {}

    /** The stored character, or a fresh one for the stored race ("dmz_race", human when none). */
    public static Character get(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        // Tag type 10 is a compound; a missing key, or one of another type, gives a fresh
        // character on every call without storing it.
        if (!tag.m_128425_(KEY, 10)) return createForRace(tag.m_128461_("dmz_race"), tag.m_128461_("dmz_gender"));
        Character character = new Character();
        character.load(tag.m_128469_(KEY));
        return character;
    }

    public static void save(Villager villager, Character character) {
        // Stored as given, without sanitize.
        villager.getPersistentData().m_128365_(KEY, character.save());
    }

    /** A new character of the race with DMZ's defaults for it; a blank gender, or a race without gender, keeps the default. */
    public static Character createForRace(String race, String gender) {
        Character character = defaults(race, gender);
        sanitize(character);
        return character;
    }

    /** Lower case letters only ("Frost Demon" gives "frostdemon"); null or blank gives "human". */
    public static String normalizeRace(String name) {
        // Digits and punctuation go too: "Bio-Android 2" gives "bioandroid".
        String race = name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        return race.isEmpty() ? "human" : race;
    }

    public static String displayRace(Villager villager) {
        // Reads the full character, built from defaults when none is stored.
        return get(villager).getRaceName();
    }

    /** The races DMZ has loaded, normalized, in its order; never empty. */
    public static List<String> loadedRaces() {
        List<String> races = new ArrayList<>();
        List<String> loaded = ConfigManager.getLoadedRaces();
        // Names that match after normalizing are kept once, the first one wins.
        if (loaded != null) for (String race : loaded) if (!races.contains(normalizeRace(race))) races.add(normalizeRace(race));
        // The human fallback keeps random picks and races.get(0) from failing on an empty list.
        if (races.isEmpty()) races.add("human");
        return races;
    }

    /**
     * Keeps race, gender and appearance inside what the race allows: a loaded race, male or female
     * only where the race has gender, types in the ranges the appearance screen cycles through,
     * hair only where the race may have it, a configured head bone, and "#RRGGBB" colours (the race
     * default replaces a bad one).
     */
    public static void sanitize(Character c) {
        List<String> races = loadedRaces();
        String race = normalizeRace(c.getRaceName());
        // A race that isn't loaded becomes the first loaded race.
        if (!races.contains(race)) race = races.get(0);
        RaceCharacterConfig config = ConfigManager.getRaceCharacter(race);
        String gender = c.getGender() == null ? "" : c.getGender().toLowerCase(Locale.ROOT);
        // Anything but "female", or any gender on a race without gender, becomes "male".
        if (!hasGender(config) || !gender.equals("female")) gender = "male";
        c.setRace(race);
        c.setGender(gender);
        boolean humanoid = race.equals("human") || race.equals("saiyan");
        // Humans and saiyans take body type 1 to 2; other races 0 to 2.
        c.setBodyType(humanoid ? clamp(c.getBodyType(), 1, 2) : clamp(c.getBodyType(), 0, 2));
        // Counts of choices, so 13 allows eyes 0 to 12.
        int eyes = switch (race) { case "human", "saiyan" -> 13; case "namekian" -> 5; case "frostdemon" -> 7; default -> 3; };
        c.setEyesType(clamp(c.getEyesType(), 0, eyes - 1));
        c.setNoseType(clamp(c.getNoseType(), 0, humanoid ? 5 : 1));
        c.setMouthType(clamp(c.getMouthType(), 0, humanoid ? 8 : 1));
        // With 0 hair presets the cap is still 0 (max(1, 0) - 1); a race or gender without hair
        // gets -1.
        c.setHairId(NpcRaceEquipmentRules.canUseHair(race, gender) ? clamp(c.getHairId(), 0, Math.max(1, HairManager.getPresetCount()) - 1) : -1);
        // Only non-humanoid races lose the tail; a human keeps a tail it already has.
        if (!humanoid) c.setHasSaiyanTail(false);
        String[] bones = config == null ? null : config.getHeadBones();
        String bone = c.getRenderableHeadBone();
        // With no head bones configured, the bone is cleared; an unlisted bone falls back to the
        // first.
        if (bones == null || bones.length == 0) c.setActiveHeadBone("");
        else if (!List.of(bones).contains(bone)) c.setActiveHeadBone(bones[0]);
        // Defaults for the final race and gender give the colour fallbacks.
        Character raceDefaults = defaults(race, gender);
        c.setBodyColor(color(c.getBodyColor(), raceDefaults.getBodyColor()));
        c.setBodyColor2(color(c.getBodyColor2(), raceDefaults.getBodyColor2()));
        c.setBodyColor3(color(c.getBodyColor3(), raceDefaults.getBodyColor3()));
        c.setHairColor(color(c.getHairColor(), raceDefaults.getHairColor()));
        c.setEye1Color(color(c.getEye1Color(), raceDefaults.getEye1Color()));
        c.setEye2Color(color(c.getEye2Color(), raceDefaults.getEye2Color()));
    }

    /**
     * Once per villager (a stored character stops it): a random loaded race and gender with that
     * race's defaults, then a name and clothes.
     */
    public static void initializeRandomRace(Villager villager) {
        // Any value stored under the key stops it, even one that is not a compound.
        if (villager.getPersistentData().m_128441_(KEY)) return;
        List<String> races = loadedRaces();
        RandomSource random = villager.m_217043_();
        String race = races.get(random.m_188503_(races.size()));
        // Gender is a coin flip, but sanitize turns it to "male" for a race without gender.
        save(villager, createForRace(race, random.m_188503_(2) == 0 ? "male" : "female"));
        VillagerNameData.ensureName(villager);
        VillagerClothingData.initializeRandom(villager);
    }

    public static void setActiveForm(Villager villager, String group, String form) {
        // A null form or group is stored as blank.
        villager.getPersistentData().m_128359_("dmz_active_form", form == null ? "" : form);
        villager.getPersistentData().m_128359_("dmz_active_form_group", group == null ? "" : group);
    }

    public static void clearActiveForm(Villager villager) {
        villager.getPersistentData().m_128473_("dmz_active_form");
        villager.getPersistentData().m_128473_("dmz_active_form_group");
    }

    public static void joinSquad(Villager villager, UUID owner) {
        villager.getPersistentData().m_128379_(SQUAD, true);
        villager.getPersistentData().m_128362_(OWNER, owner);
    }

    public static void leaveSquad(Villager villager) {
        villager.getPersistentData().m_128473_(SQUAD);
        villager.getPersistentData().m_128473_(OWNER);
    }

    public static boolean isSquadMember(Villager villager) {
        return villager.getPersistentData().m_128471_(SQUAD);
    }

    public static boolean isSquadMemberOf(Villager villager, UUID owner) {
        CompoundTag tag = villager.getPersistentData();
        // The owner is compared only when the member flag is set and an owner id is stored.
        return isSquadMember(villager) && tag.m_128403_(OWNER) && tag.m_128342_(OWNER).equals(owner);
    }

    /** DMZ's defaults for the race, unchecked; unknown races keep the Character defaults. */
    private static Character defaults(String race, String gender) {
        String r = normalizeRace(race);
        RaceCharacterConfig config = ConfigManager.getRaceCharacter(r);
        Character c = new Character();
        c.setRace(r);
        // Lowercased but not checked here; sanitize later limits it to male or female.
        if (gender != null && !gender.isBlank() && hasGender(config)) c.setGender(gender.toLowerCase(Locale.ROOT));
        c.setHasSaiyanTail(r.equals("saiyan"));
        // For an unknown race, only race, gender and tail are set.
        if (config == null) return c;
        c.setBodyType(config.getDefaultBodyType());
        c.setBodyColor(config.getDefaultBodyColor());
        c.setBodyColor2(config.getDefaultBodyColor2());
        c.setBodyColor3(config.getDefaultBodyColor3());
        c.setHairColor(config.getDefaultHairColor());
        c.setEye1Color(config.getDefaultEye1Color());
        c.setEye2Color(config.getDefaultEye2Color());
        String[] bones = config.getHeadBones();
        if (bones != null && bones.length > 0) c.setActiveHeadBone(bones[0]);
        return c;
    }

    private static boolean hasGender(RaceCharacterConfig config) {
        // A missing config, or an unset flag, counts as having gender; only an explicit false
        // turns it off.
        return config == null || !Boolean.FALSE.equals(config.getHasGender());
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String color(String value, String fallback) {
        String v = value == null ? "" : value.trim();
        // "ff8800" gives "#FF8800"; "#abc" fails the match and takes the fallback, and with no
        // valid fallback the colour is "#FFFFFF".
        if (!v.startsWith("#")) v = "#" + v;
        if (v.matches("#[0-9a-fA-F]{6}")) return v.toUpperCase(Locale.ROOT);
        return fallback != null && fallback.matches("#[0-9a-fA-F]{6}") ? fallback.toUpperCase(Locale.ROOT) : "#FFFFFF";
    }
}
