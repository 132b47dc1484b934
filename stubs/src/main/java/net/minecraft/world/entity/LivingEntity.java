// Stand-in for Minecraft 1.20.1's LivingEntity (host not available here): health and damage through Forge's
// events, attributes, equipment, sleeping, item use; ticking posts LivingTickEvent.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final RandomSource random;
    private float health;
    private BlockPos sleepingPos;
    /** Stand-in: the facing of the bed slept in (vanilla reads it from the bed block). */
    public Direction bedDirection;
    private InteractionHand usingHand;
    public boolean f_20911_;
    private int swingTime, deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Seeded from the UUID, so one entity always draws the same sequence, unlike vanilla,
        // whose entity random is not seeded this way.
        random = RandomSource.m_216335_(m_20148_().getLeastSignificantBits());
        health = m_21233_();
    }

    protected double standInDefault(Attribute attribute) { return attribute.m_22082_(); }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(standInDefault(a)));
    }

    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0, Math.min(value, m_21233_())); }
    /**
     * Posts no LivingHealEvent, unlike Forge's heal, so handlers cannot change or cancel healing
     * here.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }
    public boolean m_6162_() { return false; }
    public RandomSource m_217043_() { return random; }

    /** Same level and within 128 blocks: there are no walls here. */
    public boolean m_142582_(Entity other) { return other.m_9236_() == level && m_20280_(other) < 128 * 128; }

    /** LivingAttackEvent (cancelable), LivingHurtEvent (amount may change), then health; at 0 the entity dies. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (level.m_5776_() || m_213877_() || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_5803_()) m_5796_();
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        // The whole event amount comes off health, with no armour reduction, absorption or hurt
        // cooldown, unlike vanilla, where repeated hits within the cooldown are limited.
        m_21153_(health - hurt.getAmount());
        return true;
    }

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (m_21224_()) {
            m_6153_();
            return;
        }
        if (f_20911_ && ++swingTime >= 6) f_20911_ = false;
        m_8107_();
    }

    /** What happens to a dead entity each tick: after 20 ticks it leaves the level, as in the game (players stay until respawn). */
    protected void m_6153_() { if (++deathTime >= 20) m_146870_(); }

    /** The living update (mobs run their AI here). */
    public void m_8107_() {}

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slot(hand)); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(slot(hand), stack); }
    /**
     * The hand is ignored, so the off hand also reads and writes the main-hand slot in this stub,
     * unlike vanilla, which maps it to OFFHAND.
     */
    private static EquipmentSlot slot(InteractionHand hand) { return EquipmentSlot.MAINHAND; }

    public void m_6674_(InteractionHand hand) {
        f_20911_ = true;
        swingTime = 0;
    }

    public void m_6672_(InteractionHand hand) { if (!m_21120_(hand).m_41619_()) usingHand = hand; }
    public boolean m_6117_() { return usingHand != null; }
    public void m_5810_() { usingHand = null; }

    public void m_5802_(BlockPos pos) {
        sleepingPos = pos;
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
    }

    public boolean m_5803_() { return sleepingPos != null; }
    public void m_5796_() { sleepingPos = null; }
    public Direction m_21259_() { return m_5803_() ? bedDirection : null; }
}
