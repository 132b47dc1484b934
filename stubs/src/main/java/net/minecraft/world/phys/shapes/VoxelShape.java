// Stand-in for Minecraft 1.20.1's VoxelShape: one box in block units (no collision here).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }
}
