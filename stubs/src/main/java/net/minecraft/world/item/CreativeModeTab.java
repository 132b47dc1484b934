// Stand-in for Minecraft 1.20.1's CreativeModeTab (host not available here): only a type for tab keys.
package net.minecraft.world.item;

public final class CreativeModeTab {
}
