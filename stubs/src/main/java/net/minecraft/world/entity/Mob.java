// Stand-in for Minecraft 1.20.1's Mob (host not available here): goals, navigation, looking, target, leash.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    protected final PathNavigation f_21344_ = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    private LivingEntity target;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return lookControl; }
    public Sensing m_21574_() { return sensing; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }

    public void m_6863_(boolean baby) {}

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    /** Strikes with the attack damage attribute as a mob attack. */
    public boolean m_7327_(Entity target) {
        // Only damage is dealt, with no knockback, enchantment bonus or fire, unlike vanilla.
        return target.m_6469_(level.m_269111_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    public void m_21463_(Entity holder, boolean broadcast) { leashHolder = holder; }
    /**
     * Both flags are ignored, so no lead item drops, unlike vanilla, which drops one when dropLead
     * is set.
     */
    public void m_21455_(boolean broadcast, boolean dropLead) { leashHolder = null; }

    /** Server side: goal selector, navigation, looking; a leashed mob keeps within 4 blocks of its holder. */
    @Override
    public void m_8107_() {
        if (target != null && target.m_213877_()) target = null;
        if (leashHolder != null && leashHolder.m_213877_()) leashHolder = null;
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        lookControl.m_8128_();
        if (leashHolder != null && m_20270_(leashHolder) > 4) {
            double f = 0.3 / m_20270_(leashHolder);
            m_6034_(m_20185_() + (leashHolder.m_20185_() - m_20185_()) * f, m_20186_() + (leashHolder.m_20186_() - m_20186_()) * f,
                    m_20189_() + (leashHolder.m_20189_() - m_20189_()) * f);
        }
    }
}
