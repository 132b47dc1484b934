/*
 * Gives a villager a generated name drawn from a pool chosen by race and, for humans and saiyans,
 * by gender, then sets the name and records a flag in persistent data. The method does nothing for
 * villagers that fail the two entry checks.
 */
package com.example.villagerreplacer.data;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerNameData {
    private static final String NAMED = "dmz_generated_name";
    private static final String[] HUMAN_M = {"Aren","Bento","Cato","Dalen","Jiro","Kellan","Maro","Toma"};
    private static final String[] HUMAN_F = {"Aria","Celia","Hana","Keira","Mira","Nessa","Rina","Talia"};
    private static final String[] SAIYAN_M = {"Cabaro","Leekon","Okran","Parsn","Rukko","Scallo","Taro","Yamon"};
    private static final String[] SAIYAN_F = {"Chaya","Endiva","Kalei","Lattia","Nira","Peppa","Ruga","Savia"};
    private static final String[] NAMEKIAN = {"Ajisa","Cembal","Dendei","Katas","Lute","Mori","Nailo","Tsuno"};
    private static final String[] MAJIN = {"Beri","Bonbon","Fizzi","Gumi","Mallow","Mochi","Pinka","Toffi"};
    private static final String[] FROST = {"Arctis","Cryon","Frigus","Glacia","Nival","Polar","Rime","Vortex"};
    private static final String[] BIO = {"Carapax","Chroma","Cicada","Helix","Mantis","Nexus","Vector","Vireo"};
    private static final String[] GENERIC = {"Aeri","Cerin","Daro","Iria","Korin","Navi","Soren","Vela"};

    private VillagerNameData() {}

    public static void ensureName(Villager villager) {
        if (villager == null) return;
        if (villager.m_8077_()) return;

        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        String gender = VillagerCharacterData.get(villager).getGender();
        // Gender is only consulted for human and saiyan; any gender other than "female" gets the
        // male pool. Races not listed here use GENERIC.
        String[] pool = switch (race) {
            case "human" -> "female".equalsIgnoreCase(gender) ? HUMAN_F : HUMAN_M;
            case "saiyan" -> "female".equalsIgnoreCase(gender) ? SAIYAN_F : SAIYAN_M;
            case "namekian" -> NAMEKIAN;
            case "majin" -> MAJIN;
            case "frostdemon" -> FROST;
            case "bioandroid" -> BIO;
            default -> GENERIC;
        };

        String name = pool[villager.m_217043_().m_188503_(pool.length)];
        // About 22% of names get a number added, starting at 2 and bounded by 8; for example, a
        // roll of 3 turns "Mira" into "Mira 5".
        if (villager.m_217043_().m_188501_() < 0.22F) {
            name = name + " " + (2 + villager.m_217043_().m_188503_(8));
        }
        villager.m_6593_(Component.m_237113_(name));
        villager.m_20340_(true);
        // Records that this name was generated here and not given some other way.
        villager.getPersistentData().m_128379_(NAMED, true);
    }
}
