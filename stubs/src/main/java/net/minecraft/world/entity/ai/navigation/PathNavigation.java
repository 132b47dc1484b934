// Stand-in for Minecraft 1.20.1's PathNavigation: no pathfinding, the mob walks straight toward its goal
// a little each tick (its motion: 0.2 blocks times the speed, at most 0.4).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        this.speed = speed;
        // This stub always returns true; vanilla returns false when no path can be found.
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        targetEntity = entity;
        target = null;
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        target = null;
        targetEntity = null;
    }

    /** Stand-in only: where the mob is walking to, or null. */
    public Vec3 standInTarget() { return targetEntity != null ? targetEntity.m_20182_() : target; }

    /** Sets the mob's motion to this tick's step toward its goal, none without one; the mob's own tick moves it. */
    public void m_7638_() {
        if (targetEntity != null && !targetEntity.m_6084_()) m_26573_();
        Vec3 goal = standInTarget();
        Vec3 delta = goal == null ? Vec3.f_82478_ : goal.m_82546_(mob.m_20182_());
        double dist = delta.m_82553_();
        if (goal != null && dist < (targetEntity != null ? 1.0 : 0.5)) m_26573_();
        if (standInTarget() == null) {
            mob.m_20334_(0, 0, 0);
            return;
        }
        Vec3 step = delta.m_82490_(Math.min(dist, Math.min(0.4, 0.2 * speed)) / dist);
        mob.m_20334_(step.f_82479_, step.f_82480_, step.f_82481_);
        mob.m_146922_((float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_)));
    }
}
