// Stand-in for Minecraft 1.20.1's BlockBehaviour (host not available here): the block properties the mod sets.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        public boolean replaceable;

        public static Properties m_284310_() { return new Properties(); }

        /**
         * Ignored here, as are the sound, light and occlusion setters below; vanilla stores each
         * setting.
         */
        public Properties m_60913_(float destroyTime, float resistance) { return this; }

        public Properties m_60918_(SoundType sound) { return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { return this; }
        public Properties m_60955_() { return this; }
        public Properties m_280170_() { replaceable = true; return this; }
    }
}
