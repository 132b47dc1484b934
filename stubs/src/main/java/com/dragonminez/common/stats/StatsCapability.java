// Stand-in for DragonMineZ's StatsCapability (the player's DMZ stats capability; DMZ not available here); only what the mod calls.
package com.dragonminez.common.stats;

import net.minecraftforge.common.capabilities.Capability;

public final class StatsCapability {
    public static final Capability<StatsData> INSTANCE = new Capability<>();
}
