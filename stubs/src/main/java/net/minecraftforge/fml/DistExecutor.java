// Stand-in for Forge 1.20.1's DistExecutor (host not available here): the stand-in is a client (with its integrated server).
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /**
     * Always runs, whatever the dist, unlike Forge.
     */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        toRun.get().run();
    }
}
