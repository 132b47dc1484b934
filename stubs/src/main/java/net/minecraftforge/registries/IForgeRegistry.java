// Stand-in for Forge 1.20.1's IForgeRegistry (host not available here); a class here. A missing id gives null.
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public final class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();

    public void register(ResourceLocation id, V value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("duplicate registry id " + id);
    }
    public V getValue(ResourceLocation id) { return byId.get(id); }
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    /** Stand-in only: emptied by the host for a fresh world. */
    public void clear() { byId.clear(); }
}
