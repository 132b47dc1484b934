// Stand-in for Minecraft 1.20.1's ChatFormatting (host not available here).
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only six values, so ordinals and values() differ from vanilla's enum.
     */
    GOLD, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE
}
