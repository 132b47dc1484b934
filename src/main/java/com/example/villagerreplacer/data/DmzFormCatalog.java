package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;

/** The forms DMZ has configured for each race, by group. */
public final class DmzFormCatalog {
    /** One configured form: its group, id, training cost and transformation animation (blank when none). */
    public record Entry(String group, String id, int cost, String animation) {}

    private DmzFormCatalog() {}

    /** Every form configured for the race, groups and forms in DMZ's order. */
    static List<Entry> forms(String race) {
        // Empty, never null, when DMZ has nothing for the race.
        List<Entry> out = new ArrayList<>();
        // The race is normalized first, so "Frost Demon" and "frostdemon" find the same forms.
        Map<String, FormConfig> groups = ConfigManager.getAllFormsForRace(VillagerCharacterData.normalizeRace(race));
        if (groups == null) return out;
        groups.forEach((group, config) -> {
            // A null group config is skipped; a null form still counts, with cost 0 and a blank
            // animation.
            if (config != null && config.getForms() != null) config.getForms().forEach((id, form) -> out.add(new Entry(group, id,
                    form == null ? 0 : form.getTrainingCost(), form == null || form.getAnimation() == null ? "" : form.getAnimation())));
        });
        return out;
    }

    /** Case-insensitive on group and form; null when the race has no such form. */
    public static Entry find(String race, String group, String form) {
        // A linear scan; when names differ only by case, the first match in DMZ's order wins.
        for (Entry entry : forms(race)) if (entry.group().equalsIgnoreCase(group) && entry.id().equalsIgnoreCase(form)) return entry;
        return null;
    }

    /** The animation played on transforming; "transform" where the form sets none. */
    public static String animation(String race, String group, String form) {
        Entry entry = find(race, group, form);
        return entry == null || entry.animation().isBlank() ? "transform" : entry.animation();
    }
}
