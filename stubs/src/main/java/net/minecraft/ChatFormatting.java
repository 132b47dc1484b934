// Stand-in for Minecraft 1.20.1's ChatFormatting (host not available here).
package net.minecraft;

public enum ChatFormatting {
    GOLD('6'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
