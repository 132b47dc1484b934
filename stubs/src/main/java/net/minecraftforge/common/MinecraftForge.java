// Stand-in for Forge 1.20.1's MinecraftForge (host not available here); only the game bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus();
}
