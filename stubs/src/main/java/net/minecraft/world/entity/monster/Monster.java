// Stand-in for Minecraft 1.20.1's Monster, concrete here (the host spawns it as EntityType.f_20501_, a zombie):
// it targets the nearest player or villager within 16 blocks, walks to it and strikes it every second in reach.
package net.minecraft.world.entity.monster;

import java.util.Comparator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Monster extends Mob {
    private int cooldown;

    public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Override protected double standInDefault(Attribute a) { return a == Attributes.f_22281_ ? 3.0 : super.standInDefault(a); }

    @Override
    public void m_8107_() {
        super.m_8107_();
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_() || m_20280_(target) > 32 * 32) {
            target = level.m_6443_(LivingEntity.class, m_20191_().m_82400_(16), e -> (e instanceof Player || e instanceof Villager) && e.m_6084_())
                    .stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            m_6710_(target);
        }
        if (cooldown > 0) cooldown--;
        if (target == null) return;
        m_21573_().m_5624_(target, 1.0);
        if (m_20280_(target) < 4 && cooldown == 0) {
            cooldown = 20;
            m_7327_(target);
        }
    }
}
