// Stand-in for Forge 1.20.1's Capability (host not available here); a named key, made with a plain constructor here.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    public Capability(String name) { this.name = name; }
    @Override public String toString() { return "Capability[" + name + "]"; }
}
