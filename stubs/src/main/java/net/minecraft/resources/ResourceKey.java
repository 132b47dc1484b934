// Stand-in for Minecraft 1.20.1's ResourceKey: a typed name (e.g. of a creative tab).
package net.minecraft.resources;

/**
 * No registry name here; vanilla keys carry one.
 */
public record ResourceKey<T>(ResourceLocation location) {
}
