// Stand-in for Minecraft 1.20.1's ServerLevel (host not available here): the world's entities, blocks and
// block entities with their tickers, time, and the village areas the host adds.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<long[]> villages = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; }

    /** Posts EntityJoinLevelEvent (cancelable), then adds the entity. */
    public boolean m_7967_(Entity entity) {
        // Duplicates are found by numeric id here; vanilla rejects a second entity with the same
        // UUID.
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        standInAdd(entity);
        return true;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities.values()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { return standInEntities(); }

    public Player m_46003_(UUID id) {
        for (ServerPlayer p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Stand-in only: marks a village around center (horizontal radius in blocks). */
    public void standInAddVillage(BlockPos center, int radius) { villages.add(new long[]{center.m_123341_(), center.m_123343_(), radius}); }

    public boolean m_8802_(BlockPos pos) {
        for (long[] v : villages) {
            long dx = pos.m_123341_() - v[0], dz = pos.m_123343_() - v[1];
            if (dx * dx + dz * dz <= v[2] * v[2]) return true;
        }
        return false;
    }

    /** Stand-in only: one server tick of the level: time, each entity, then each block entity's ticker. */
    public void standInTick() {
        gameTime++;
        dayTime++;
        for (Entity e : standInEntities()) if (!e.m_213877_()) e.m_8119_();
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_() || !(be.m_58900_().m_60734_() instanceof EntityBlock block)) continue;
            tick(block.m_142354_(this, be.m_58900_(), be.m_58903_()), be);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> void tick(BlockEntityTicker<T> ticker, BlockEntity be) {
        if (ticker != null) ticker.m_155252_(be.m_58904_(), be.m_58899_(), be.m_58900_(), (T) be);
    }
}
