// Stand-in for Minecraft 1.20.1's VillagerProfession: its name (toString gives it, as vanilla).
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");
    public static final VillagerProfession f_35590_ = new VillagerProfession("farmer");

    @Override public String toString() { return name; }
}
