// Stand-in for Forge 1.20.1's @Cancelable (host not available here). Inherited: subclasses of a cancelable event are cancelable.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Inherited @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Cancelable {}
