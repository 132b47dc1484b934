// Stand-in for Minecraft 1.20.1's VillagerData: profession and level (the biome type is left out).
package net.minecraft.world.entity.npc;

public final class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = level;
    }

    public VillagerProfession m_35571_() { return profession; }
    public VillagerData m_35565_(VillagerProfession p) { return new VillagerData(p, level); }
}
