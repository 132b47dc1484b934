// Stand-in for Minecraft 1.20.1's RenderShape (host not available here).
package net.minecraft.world.level.block;

public enum RenderShape { MODEL }
