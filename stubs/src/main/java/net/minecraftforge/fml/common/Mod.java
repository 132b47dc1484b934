// Stand-in for Forge 1.20.1's @Mod (host not available here); standin.Host finds and loads the class so marked.
package net.minecraftforge.fml.common;

import java.lang.annotation.*;
import net.minecraftforge.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Mod {
    String value();

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        String modid() default "";
        /**
         * Forge defaults to both CLIENT and DEDICATED_SERVER; this stub defaults to CLIENT only.
         */
        Dist[] value() default { Dist.CLIENT };
        Bus bus() default Bus.FORGE;

        enum Bus { FORGE, MOD }
    }
}
