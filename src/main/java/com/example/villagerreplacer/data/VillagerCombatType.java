package com.example.villagerreplacer.data;

/**
 * Combat roles, each with a display label, that next() steps through in declaration order.
 */
public enum VillagerCombatType {
    NONE("Civilian"),
    WARRIOR("Warrior"),
    GUARD("Guard"),
    SUPPORT("Support"),
    THUG("Thug");

    private final String displayName;
    VillagerCombatType(String displayName) { this.displayName = displayName; }
    public String displayName() { return displayName; }
    public VillagerCombatType next() {
        VillagerCombatType[] values = values();
        // The modulo wraps the last constant, THUG, back to NONE.
        return values[(ordinal() + 1) % values.length];
    }
}
