// Stand-in for Minecraft 1.20.1's Player (host not available here): profile, inventory, abilities, permissions.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** Stand-in: the operator level (vanilla takes it from the server's op list). */
    public int permissionLevel;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    @Override protected double standInDefault(Attribute a) {
        return a == Attributes.f_22279_ ? 0.1 : a == Attributes.f_22281_ ? 1.0 : super.standInDefault(a);
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    public boolean m_20310_(int level) { return level <= permissionLevel; }

    /** A dead player stays in the level until the host respawns it. */
    @Override protected void m_6153_() {}
}
