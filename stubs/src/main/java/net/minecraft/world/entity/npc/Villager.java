// Stand-in for Minecraft 1.20.1's Villager (host not available here): profession data; no brain or trades.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData data = new VillagerData(VillagerProfession.f_35585_);

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    @Override protected double standInDefault(Attribute a) { return a == Attributes.f_22279_ ? 0.5 : super.standInDefault(a); }

    public VillagerData m_7141_() { return data; }
    public void m_34375_(VillagerData data) { this.data = data; }
}
