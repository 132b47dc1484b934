// Stand-in for Minecraft 1.20.1's DamageSource: a message id and the entity behind the damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId, Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }

    public Entity m_7639_() { return entity; }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
