// Stand-in for Forge 1.20.1's LogicalSide (host not available here).
package net.minecraftforge.fml;

public enum LogicalSide { CLIENT, SERVER }
