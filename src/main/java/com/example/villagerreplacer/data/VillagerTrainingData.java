/*
 * Keeps what a villager has learned in its persistent NBT: Ki skills as compound entries, forms as
 * "group:id" strings, and three HUD slots each stored as a form key and a group key. Adds skip
 * anything already present, comparing case-insensitively. The natural loadout step runs once
 * behind a flag and gives the first catalog form for the villager's race. Reconciling later
 * removes forms and HUD slots that DmzFormCatalog no longer finds for that race.
 */
package com.example.villagerreplacer.data;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * What a villager has learned: Ki skills (compounds under "dmz_trained_skills"), forms ("group:id"
 * strings under "dmz_trained_forms") and the forms on its HUD slots 1 to 3.
 */
public final class VillagerTrainingData {
    private static final String SKILLS = "dmz_trained_skills";
    private static final String FORMS = "dmz_trained_forms";
    private static final String LOADOUT = "dmz_natural_loadout";

    public record Skill(String id, String name, String description, int power, int ki, int cooldown) {}

    private VillagerTrainingData() {}

    /**
     * A skill whose id is already stored, in any letter case, is skipped, so each id is kept once
     * with the fields it was first given.
     */
    public static void addSkill(Villager villager, Skill skill) {
        if (hasSkill(villager, skill.id())) return;
        CompoundTag tag = villager.getPersistentData();
        ListTag list = tag.m_128437_(SKILLS, 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", skill.id());
        entry.m_128359_("name", skill.name());
        entry.m_128359_("description", skill.description());
        entry.m_128405_("power", skill.power());
        entry.m_128405_("ki", skill.ki());
        entry.m_128405_("cooldown", skill.cooldown());
        list.add(entry);
        // Putting the list back under the key stores it even when the read produced a new empty
        // list because nothing was stored yet.
        tag.m_128365_(SKILLS, list);
    }

    public static boolean hasSkill(Villager villager, String id) {
        ListTag list = villager.getPersistentData().m_128437_(SKILLS, 10);
        // The match ignores case, so "KiBlast" and "kiblast" count as the same skill.
        for (int i = 0; i < list.size(); i++) if (list.m_128728_(i).m_128461_("id").equalsIgnoreCase(id)) return true;
        return false;
    }

    public static void addForm(Villager villager, String group, String id) {
        if (hasForm(villager, group, id)) return;
        CompoundTag tag = villager.getPersistentData();
        ListTag list = tag.m_128437_(FORMS, 8);
        // Group and id are joined with a colon, and reconcileConfiguredForms splits at the first
        // colon to look them up again.
        list.add(StringTag.m_129297_(group + ":" + id));
        tag.m_128365_(FORMS, list);
    }

    public static boolean hasForm(Villager villager, String group, String id) {
        ListTag list = villager.getPersistentData().m_128437_(FORMS, 8);
        // The joined string is compared ignoring case, so group "A" with id "B" matches a stored
        // "a:b".
        for (int i = 0; i < list.size(); i++) if (list.m_128778_(i).equalsIgnoreCase(group + ":" + id)) return true;
        return false;
    }

    /** Slots other than 1 to 3 are ignored. */
    public static void setHudForm(Villager villager, int slot, String group, String id) {
        if (slot < 1 || slot > 3) return;
        // A null form or group is stored as "", so a cleared slot reads back blank.
        villager.getPersistentData().m_128359_("dmz_hud_form_" + slot, id == null ? "" : id);
        villager.getPersistentData().m_128359_("dmz_hud_group_" + slot, group == null ? "" : group);
    }

    /**
     * An unset slot reads as "", which is how initializeNaturalLoadout sees slot 1 as free.
     */
    public static String hudForm(Villager villager, int slot) { return villager.getPersistentData().m_128461_("dmz_hud_form_" + slot); }

    public static String hudGroup(Villager villager, int slot) { return villager.getPersistentData().m_128461_("dmz_hud_group_" + slot); }

    /**
     * Once per villager (a flag): the first form the catalog has for its race, trained and put on
     * HUD slot 1 unless that slot is taken. Called every tick, so it returns at once when done.
     */
    public static void initializeNaturalLoadout(Villager villager) {
        if (villager.getPersistentData().m_128471_(LOADOUT)) return;
        List<DmzFormCatalog.Entry> forms = DmzFormCatalog.forms(VillagerCharacterData.displayRace(villager));
        if (!forms.isEmpty()) {
            DmzFormCatalog.Entry first = forms.get(0);
            addForm(villager, first.group(), first.id());
            // If slot 1 already holds a form it keeps that form, but the catalog form is still
            // trained.
            if (hudForm(villager, 1).isBlank()) setHudForm(villager, 1, first.group(), first.id());
        }
        // The flag is set even when the race has no catalog forms, so such a villager is not
        // checked again.
        villager.getPersistentData().m_128379_(LOADOUT, true);
    }

    /**
     * Drops trained forms and HUD slots the catalog no longer has for the villager's race; forms of
     * the group "" (the judge's) stay. True when anything changed.
     */
    public static boolean reconcileConfiguredForms(Villager villager) {
        String race = VillagerCharacterData.displayRace(villager);
        CompoundTag tag = villager.getPersistentData();
        ListTag list = tag.m_128437_(FORMS, 8);
        boolean changed = false;
        // Walking backwards keeps the indices still to visit valid after a removal: removing index
        // 2 of [a, b, c] leaves indices 1 and 0 still pointing at b and a.
        for (int i = list.size() - 1; i >= 0; i--) {
            String form = list.m_128778_(i);
            int split = form.indexOf(':');
            // split > 0 needs a non-empty group, so an entry like ":x" (split 0) or one with no
            // colon (split -1) is never removed here.
            if (split > 0 && DmzFormCatalog.find(race, form.substring(0, split), form.substring(split + 1)) == null) {
                list.remove(i);
                changed = true;
            }
        }
        // The list is written back only when something was removed.
        if (changed) tag.m_128365_(FORMS, list);
        for (int slot = 1; slot <= 3; slot++) {
            String group = hudGroup(villager, slot);
            // A slot with an empty group is left alone. Otherwise both of its keys are removed
            // together, so form and group stay in step.
            if (!group.isEmpty() && DmzFormCatalog.find(race, group, hudForm(villager, slot)) == null) {
                tag.m_128473_("dmz_hud_form_" + slot);
                tag.m_128473_("dmz_hud_group_" + slot);
                changed = true;
            }
        }
        return changed;
    }
}
