// Stand-in for Minecraft 1.20.1's ServerLevelAccessor (host not available here).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel m_6018_();
}
