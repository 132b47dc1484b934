// Stand-in for Minecraft 1.20.1's Inventory: 41 slots (36 main, 4 armour, offhand) as one container.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player f_35978_;

    public Inventory(Player player) {
        super(41);
        f_35978_ = player;
    }

    public boolean m_36054_(ItemStack stack) { return m_19173_(stack).m_41619_(); }
}
