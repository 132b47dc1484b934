/*
 * Professions, each with a display label. parse maps stored text to a constant, ignoring case, and
 * falls back to CIVILIAN when the text is null, blank or unrecognized. next steps through the
 * constants in declaration order and wraps LEADER back to CIVILIAN.
 */
package com.example.villagerreplacer.data;

public enum VillagerJob {
    CIVILIAN("Civilian"),
    FARMER("Farmer"), FLETCHER("Fletcher"), LIBRARIAN("Librarian"), CARTOGRAPHER("Cartographer"),
    ARMORER("Armorer"), WEAPONSMITH("Weaponsmith"), TOOLSMITH("Toolsmith"), MASON("Mason"),
    LEATHERWORKER("Leatherworker"), BUTCHER("Butcher"), SHEPHERD("Shepherd"), FISHERMAN("Fisherman"),
    CLERIC("Cleric"), MINER("Miner"), BUILDER("Builder"), LUMBERJACK("Lumberjack"), ASSISTANT("Assistant"),
    BLACKSMITH("Blacksmith"), FISHER("Fisher"), EXPLORER("Explorer"), MERCHANT("Merchant"),
    DOCTOR("Doctor"), GUARD("Guard"), ROYAL_GUARD("Royal Guard"), WARRIOR("Warrior"),
    COMMANDER("Commander"), KING("King"), JUDGE("Judge"), LEADER("Village Leader");

    private final String displayName;

    VillagerJob(String displayName) { this.displayName = displayName; }
    public String displayName() { return displayName; }
    public VillagerJob next() { VillagerJob[] v = values(); return v[(ordinal() + 1) % v.length]; }

    public static VillagerJob parse(String value) {
        if (value == null || value.isBlank()) return CIVILIAN;
        // The text is upper-cased first, so "farmer" parses to FARMER. Display labels that contain
        // a space, such as "Royal Guard", match no constant name and give CIVILIAN.
        try { return VillagerJob.valueOf(value.toUpperCase()); }
        catch (IllegalArgumentException ignored) { return CIVILIAN; }
    }
}
