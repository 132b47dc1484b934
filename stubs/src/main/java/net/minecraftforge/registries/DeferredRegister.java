// Stand-in for Forge 1.20.1's DeferredRegister (host not available here). Registering on the MOD bus attaches it; the host
// fills attached registers (fillAttached), making a fresh value from each supplier every fill.
package net.minecraftforge.registries;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private static final List<DeferredRegister<?>> ATTACHED = new ArrayList<>();
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) { this.registry = registry; this.modid = modid; }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) { return new DeferredRegister<>(registry, modid); }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        // A repeated name is accepted here and fails only when filled; Forge refuses it at once.
        entries.put((RegistryObject<T>) object, supplier);
        return object;
    }

    public void register(IEventBus bus) { if (!ATTACHED.contains(this)) ATTACHED.add(this); }

    /** Stand-in only: fills the attached registers registry by registry, in the order given. */
    public static void fillAttached(IForgeRegistry<?>... order) {
        for (IForgeRegistry<?> r : order) for (DeferredRegister<?> d : ATTACHED) if (d.registry == r) d.fill();
    }

    private void fill() {
        entries.forEach((object, supplier) -> {
            T value = supplier.get();
            registry.register(object.getId(), value);
            object.value = value;
        });
    }
}
