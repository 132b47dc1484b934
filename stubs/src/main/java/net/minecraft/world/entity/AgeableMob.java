// Stand-in for Minecraft 1.20.1's AgeableMob (host not available here): babies have a negative age that grows to 0.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends Mob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    @Override public boolean m_6162_() { return age < 0; }
    @Override public void m_6863_(boolean baby) { age = baby ? -24000 : 0; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (age < 0) age++;
    }
}
