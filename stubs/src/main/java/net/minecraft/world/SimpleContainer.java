// Stand-in for Minecraft 1.20.1's SimpleContainer (host not available here): fixed slots, merge on add, NBT list form.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public int m_6643_() { return items.length; }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }
    /**
     * No count cap here; Minecraft's setItem trims an over-full stack to 64 and marks the
     * container changed.
     */
    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
    public void m_6211_() { Arrays.fill(items, ItemStack.f_41583_); }

    /** Adds into matching stacks, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int pass = 0; pass < 2 && !rest.m_41619_(); pass++) {
            for (int i = 0; i < items.length && !rest.m_41619_(); i++) {
                ItemStack here = items[i];
                // Matches by item alone, so stacks whose tags differ merge here; Minecraft merges
                // only stacks with the same item and tags.
                if (pass == 0 && here.m_150930_(rest.m_41720_())) {
                    int move = Math.min(rest.m_41613_(), here.m_41741_() - here.m_41613_());
                    if (move > 0) {
                        here.m_41769_(move);
                        rest.m_41774_(move);
                    }
                } else if (pass == 1 && here.m_41619_()) {
                    int move = Math.min(rest.m_41613_(), rest.m_41741_());
                    items[i] = rest.m_255036_(move);
                    rest.m_41774_(move);
                }
            }
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack stack : items) if (!stack.m_41619_()) list.add(stack.m_41739_(new CompoundTag()));
        return list;
    }

    /** Clears, then adds each stack of the list in order (as vanilla). */
    public void m_7797_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) m_19173_(stack);
        }
    }
}
