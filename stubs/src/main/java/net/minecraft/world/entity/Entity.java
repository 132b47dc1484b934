// Stand-in for Minecraft 1.20.1's Entity (host not available here): id, UUID, position, motion, names,
// Forge's persistent data and capabilities; only what the mod and host use.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * equals and hashCode are not overridden, so entities compare by identity here; Minecraft's Entity
 * compares and hashes by id.
 */
public abstract class Entity {
    private static int nextId;
    /**
     * Shared and seeded with 0, so each run hands out the same UUIDs in order; Minecraft draws
     * each from the entity's own random source.
     */
    private static Random uuids = new Random(0);
    private final EntityType<?> type;
    protected Level level;
    private int id = ++nextId;
    private UUID uuid = new UUID(uuids.nextLong(), uuids.nextLong());
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public int f_19797_;
    private boolean removed, sprinting, customNameVisible;
    private Component customName;
    private CompoundTag persistentData;
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public MinecraftServer m_20194_() { return level instanceof ServerLevel s ? s.m_7654_() : null; }

    /**
     * Moves by the motion and halves it every tick, with no gravity or collision; Minecraft's
     * Entity.tick does not move the entity, which happens in move() with collision checks.
     */
    public void m_8119_() {
        f_19797_++;
        if (deltaMovement.m_82556_() > 1.0E-6) {
            m_6034_(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
            deltaMovement = deltaMovement.m_82490_(0.5);
        }
    }

    public abstract boolean m_6469_(DamageSource source, float amount);

    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }

    /** Removes the entity from its level. */
    public void m_146870_() {
        removed = true;
        if (level != null) level.standInRemove(this);
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, y + type.height * 0.85, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB m_20191_() {
        double w = type.width / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public Vec3 m_20154_() {
        double p = Math.toRadians(xRot), r = Math.toRadians(-yRot);
        return new Vec3(Math.sin(r) * Math.cos(p), -Math.sin(p), Math.cos(r) * Math.cos(p));
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public boolean m_20151_() { return customNameVisible; }

    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_20142_() { return sprinting; }

    /** Forge's per-entity data, saved with the entity and never synced by vanilla. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        @SuppressWarnings("unchecked") T value = (T) capabilities.get(cap);
        return value == null ? LazyOptional.empty() : LazyOptional.of(() -> value);
    }

    /** Stand-in only: what Forge's AttachCapabilitiesEvent would attach. */
    public <T> void attachCapability(Capability<T> cap, T value) { capabilities.put(cap, value); }

    @Override public String toString() { return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + "]"; }
}
