// Stand-in for DragonMineZ's ConfigManager (race configs and forms as DMZ loads them; DMZ not available here); only what the mod calls.
// The six DMZ races with stand-in defaults; gender only for human, saiyan and majin.
package com.dragonminez.common.config;

import com.dragonminez.common.config.FormConfig.FormData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ConfigManager {
    private static final Map<String, RaceCharacterConfig> RACES = new LinkedHashMap<>();
    private static final Map<String, Map<String, FormConfig>> FORMS = new LinkedHashMap<>();

    static { standInLoad(); }

    /** Stand-in only: (re)loads the default configuration; StandInDMZ.load() calls it for a fresh world. */
    public static void standInLoad() {
        RACES.clear(); FORMS.clear();
        String[] none = {};
        race("human", new RaceCharacterConfig(true, 1, none, "#F2C9A0", "#F2C9A0", "#F2C9A0", "#1A1A1A", "#3B2A1A", "#3B2A1A"),
                new FormConfig("human_forms", new FormData("full_power", 50, "power_up"), new FormData("potential_unleashed", 150, null)));
        race("saiyan", new RaceCharacterConfig(true, 1, none, "#E8BE94", "#E8BE94", "#E8BE94", "#101010", "#101010", "#101010"),
                new FormConfig("super_saiyan", new FormData("super_saiyan", 100, "ssj_transform"), new FormData("super_saiyan_2", 250, "ssj_transform")),
                new FormConfig("oozaru", new FormData("oozaru", 200, null)));
        race("namekian", new RaceCharacterConfig(false, 0, new String[]{"antennae", "antennae_long"}, "#72C96B", "#C45A7A", "#8B5A3C", "#72C96B", "#222629", "#222629"),
                new FormConfig("namekian_forms", new FormData("giant", 80, null), new FormData("orange", 300, "orange_transform")));
        race("frostdemon", new RaceCharacterConfig(false, 0, new String[]{"horns", "horns_long"}, "#F4F4F4", "#9B59B6", "#5A5A8C", "#F4F4F4", "#C0392B", "#C0392B"),
                new FormConfig("evolution", new FormData("second", 60, null), new FormData("final", 200, "final_transform")),
                new FormConfig("golden", new FormData("golden", 500, "golden_transform")));
        race("bioandroid", new RaceCharacterConfig(false, 0, new String[]{"crest"}, "#4E8F4A", "#D9D2A6", "#2E3A2E", "#4E8F4A", "#D94F4F", "#D94F4F"),
                new FormConfig("perfection", new FormData("semi_perfect", 100, null), new FormData("perfect", 250, "absorb")));
        race("majin", new RaceCharacterConfig(true, 0, new String[]{"antenna"}, "#FF9EC8", "#FF9EC8", "#FFFFFF", "#FF69B4", "#1A1A1A", "#1A1A1A"),
                new FormConfig("majin_forms", new FormData("super", 150, null), new FormData("kid", 300, "kid_transform")));
    }

    private static void race(String id, RaceCharacterConfig config, FormConfig... groups) {
        RACES.put(id, config);
        Map<String, FormConfig> forms = new LinkedHashMap<>();
        for (FormConfig g : groups) forms.put(g.getGroupName(), g);
        FORMS.put(id, forms);
    }

    public static List<String> getLoadedRaces() { return List.copyOf(RACES.keySet()); }

    /** null for a race that is not loaded. */
    public static RaceCharacterConfig getRaceCharacter(String race) { return race == null ? null : RACES.get(race.toLowerCase(Locale.ROOT)); }

    /** Group name → its forms (the live map; empty for an unknown race). */
    public static Map<String, FormConfig> getAllFormsForRace(String race) {
        return race == null ? new LinkedHashMap<>() : FORMS.getOrDefault(race.toLowerCase(Locale.ROOT), new LinkedHashMap<>());
    }
}
