// Stand-in for Forge 1.20.1's NonNullSupplier (host not available here).
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> { T get(); }
