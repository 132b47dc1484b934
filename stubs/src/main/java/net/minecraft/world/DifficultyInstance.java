// Stand-in for Minecraft 1.20.1's DifficultyInstance (host not available here): only a type the mod passes on.
package net.minecraft.world;

public class DifficultyInstance {
}
