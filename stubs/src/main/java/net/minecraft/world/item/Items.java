// Stand-in for Minecraft 1.20.1's Items (host not available here): the few vanilla items the mod and host use.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = new Item(new Item.Properties());
    public static final Item f_42655_ = new Item(new Item.Properties());
    public static final Item f_42616_ = new Item(new Item.Properties());
    /**
     * Saturation is left unset here, unlike vanilla bread's 0.6.
     */
    public static final Item f_42406_ = new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(5).m_38767_()));
    public static final Item f_42415_ = new Item(new Item.Properties().m_41497_(Rarity.RARE));

    /** Stand-in only: registers these items under their vanilla ids (again after the host clears the registry). */
    public static void bootstrap() {
        Object[] all = {"air", f_41852_, "lead", f_42655_, "emerald", f_42616_, "bread", f_42406_, "diamond", f_42415_};
        for (int i = 0; i < all.length; i += 2) {
            ResourceLocation id = new ResourceLocation("minecraft", (String) all[i]);
            if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, (Item) all[i + 1]);
        }
    }
}
