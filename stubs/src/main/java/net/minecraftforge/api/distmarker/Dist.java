// Stand-in for Forge 1.20.1's Dist (host not available here); only what the mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT }
