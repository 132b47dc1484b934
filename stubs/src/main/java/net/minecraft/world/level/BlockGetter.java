// Stand-in for Minecraft 1.20.1's BlockGetter (host not available here).
package net.minecraft.world.level;

/**
 * Empty here, unlike vanilla, which declares block-state lookups.
 */
public interface BlockGetter {
}
