// Stand-in for Minecraft 1.20.1's LookControl: turns the mob toward the wanted point at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) { this.mob = mob; }

    /**
     * Both turn limits are ignored, while vanilla turns at most that much per tick.
     */
    public void m_24960_(Entity entity, float yMax, float xMax) { wanted = entity.m_146892_(); }

    public void m_8128_() {
        if (wanted == null) return;
        Vec3 d = wanted.m_82546_(mob.m_146892_());
        mob.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.m_165925_()))));
        wanted = null;
    }
}
