// Stand-in for Minecraft 1.20.1's EntityType (host not available here): a factory, a size and a name.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Villager> f_20492_ = new EntityType<>(Villager::new, "Villager", 0.6F, 1.95F);
    public static final EntityType<Player> f_20532_ = new EntityType<>(null, "Player", 0.6F, 1.8F);
    public static final EntityType<Monster> f_20501_ = new EntityType<>(Monster::new, "Zombie", 0.6F, 1.95F);

    private final EntityFactory<T> factory;
    private final String name;
    public final float width, height;

    public EntityType(EntityFactory<T> factory, String name, float width, float height) {
        this.factory = factory;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /** A new entity of this type in the level (not yet added); null for types without a factory (players). */
    public T m_20615_(Level level) { return factory.create(this, level); }

    /**
     * This stub gives a literal name; vanilla gives a translatable component built from the type's
     * description id.
     */
    public Component m_20676_() { return Component.m_237113_(name); }

    @Override public String toString() { return name.toLowerCase(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
