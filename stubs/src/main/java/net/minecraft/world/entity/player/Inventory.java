// Stand-in for Minecraft 1.20.1's Inventory: 41 slots (36 main, 4 armour, offhand) as one container.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public Inventory(Player player) {
        super(41);
    }
}
