// Stand-in for Minecraft 1.20.1's VillagerData: the profession (level and biome type are left out).
package net.minecraft.world.entity.npc;

public final class VillagerData {
    private final VillagerProfession profession;

    public VillagerData(VillagerProfession profession) {
        this.profession = profession;
    }

    public VillagerProfession m_35571_() { return profession; }
    public VillagerData m_35565_(VillagerProfession p) { return new VillagerData(p); }
}
