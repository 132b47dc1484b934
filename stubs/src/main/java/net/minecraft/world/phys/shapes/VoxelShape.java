// Stand-in for Minecraft 1.20.1's VoxelShape (no collision here).
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
