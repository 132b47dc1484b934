// Stand-in for Minecraft 1.20.1's ArmorItem (host not available here): an item worn in one slot.
// Stand-in shape: ArmorItem(EquipmentSlot, Properties) instead of vanilla's material and type.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item implements Equipable {
    private final EquipmentSlot slot;

    public ArmorItem(EquipmentSlot slot, Item.Properties properties) {
        super(properties.m_41487_(1));
        this.slot = slot;
    }

    public EquipmentSlot m_40402_() { return slot; }
}
