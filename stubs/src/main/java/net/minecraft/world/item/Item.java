// Stand-in for Minecraft 1.20.1's Item (host not available here); its name comes from ForgeRegistries.ITEMS.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;
    private final FoodProperties food;

    public Item(Item.Properties properties) {
        maxStackSize = properties.maxStackSize;
        rarity = properties.rarity;
        food = properties.food;
    }

    public Item m_5456_() { return this; }
    public int m_41459_() { return maxStackSize; }
    public boolean m_41472_() { return food != null; }
    public FoodProperties m_41473_() { return food; }
    public Rarity standInRarity() { return rarity; }

    /** The name shown for a stack: the registry path in words ("golden_apple" becomes "Golden Apple"). */
    public Component m_7626_(ItemStack stack) {
        // Vanilla translates the item's description id instead of spelling out the path, and an
        // unregistered item shows as Item here.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        StringBuilder b = new StringBuilder();
        for (String w : (id == null ? "item" : id.m_135815_()).split("[_/]"))
            if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.m_237113_(b.toString());
    }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered_item" : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;

        public Properties m_41487_(int max) { maxStackSize = max; return this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        public Properties m_41489_(FoodProperties f) { food = f; return this; }
    }
}
