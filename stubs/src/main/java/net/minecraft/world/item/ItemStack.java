// Stand-in for Minecraft 1.20.1's ItemStack (host not available here): an item and a count.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? f_41583_ : new ItemStack(item, tag.m_128445_("Count"));
    }

    public CompoundTag m_41739_(CompoundTag tag) {
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        tag.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        tag.m_128344_("Count", (byte) count);
        return tag;
    }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item other) { return !m_41619_() && item == other; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int n) { count += n; }
    public void m_41774_(int n) { count -= n; }
    public int m_41741_() { return m_41619_() ? 64 : item.m_41459_(); }
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count); }
    public ItemStack m_255036_(int n) { return m_41619_() ? f_41583_ : new ItemStack(item, n); }
    public Rarity m_41791_() { return m_41619_() ? Rarity.COMMON : item.standInRarity(); }
    public boolean m_41614_() { return !m_41619_() && item.m_41472_(); }
    /**
     * Every food takes 32 ticks here, while vanilla gives fast foods 16.
     */
    public int m_41779_() { return m_41614_() ? 32 : 0; }
    public Component m_41786_() { return m_41619_() ? Component.m_237113_("Air") : item.m_7626_(this); }

    /** Forge's food lookup; the entity may be null. */
    public FoodProperties getFoodProperties(LivingEntity entity) { return m_41619_() ? null : item.m_41473_(); }

    /** Eating takes one from an edible stack. */
    public ItemStack m_41671_(Level level, LivingEntity entity) {
        // No hunger, saturation or effects are applied, unlike vanilla, where eating feeds a
        // player.
        if (m_41614_()) m_41774_(1);
        return this;
    }
}
