// Stand-in for Minecraft 1.20.1's Direction (host not available here); only what the mod calls.
package net.minecraft.core;

public enum Direction {
    /**
     * Only SOUTH, at ordinal 0; vanilla's SOUTH is ordinal 3 of six.
     */
    SOUTH(0);

    private final int data2d;

    Direction(int data2d) { this.data2d = data2d; }

    public float m_122435_() { return (data2d & 3) * 90; }
}
