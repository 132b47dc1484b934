// Stand-in for Forge 1.20.1's LazyOptional (host not available here); only what the mod and the stand-in call.
package net.minecraftforge.common.util;

import java.util.function.*;

public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T value;

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return new LazyOptional<>(supplier); }
    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    private T get() {
        // A supplier that gives null reads as absent and is asked again next time; Forge throws
        // IllegalStateException instead.
        if (value == null && supplier != null) value = supplier.get();
        return value;
    }
    public boolean isPresent() { return get() != null; }
    public void ifPresent(Consumer<? super T> consumer) { if (isPresent()) consumer.accept(get()); }
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        U u = isPresent() ? mapper.apply(get()) : null;
        return u == null ? empty() : of(() -> u);
    }
    public T orElse(T other) { return isPresent() ? get() : other; }
}
