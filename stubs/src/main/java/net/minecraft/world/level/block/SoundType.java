// Stand-in for Minecraft 1.20.1's SoundType (host not available here): a marker.
package net.minecraft.world.level.block;

public record SoundType() {
    public static final SoundType f_56742_ = new SoundType();
}
