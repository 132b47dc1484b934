// Stand-in for Minecraft 1.20.1's MobSpawnType (host not available here).
package net.minecraft.world.entity;

/**
 * Only BREEDING here; vanilla has many more spawn reasons.
 */
public enum MobSpawnType { BREEDING }
