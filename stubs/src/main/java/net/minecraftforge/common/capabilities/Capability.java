// Stand-in for Forge 1.20.1's Capability (host not available here); a key, made with a plain constructor here.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
}
