// Stand-in for Minecraft 1.20.1's SoundType (host not available here): only a name.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType f_56742_ = new SoundType("stone");
}
