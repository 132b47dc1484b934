/*
 * Each call refreshes a villager's needs summary in its persistent NBT and drives a timed eating
 * routine. tick first advances or starts eating, then totals food items across the inventory. It
 * writes stock, danger, health percentage, sleep, safety and food values for other code to read.
 * Eating spans several calls: tickEating stores the slot, end time and prior main-hand item, and
 * finishEating consumes one item from that slot, restores the hand and clears those keys.
 */
package com.example.villagerreplacer.ai;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

public final class VillagerNeedsAI {
    /**
     * These three keys exist only while a meal is in progress, and the presence of EATING_UNTIL is
     * what marks the villager as eating.
     */
    private static final String EATING_SLOT = "dmz_eating_slot";
    private static final String EATING_UNTIL = "dmz_eating_until";
    private static final String PREVIOUS_HAND = "dmz_eating_previous_hand";

    public static void tick(ServerLevel level, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        tickEating(level, villager);

        int food = 0;
        for (int slot = 0; slot < villager.m_35311_().m_6643_(); slot++) {
            ItemStack stack = villager.m_35311_().m_8020_(slot);
            if (isFood(stack)) food += stack.m_41613_();
        }
        data.m_128405_("dmz_ai_food_stock", food);

        boolean danger = villager.m_5448_() != null && villager.m_5448_().m_6084_();
        data.m_128379_("dmz_ai_in_danger", danger);
        // The floor of 1 in the divisor avoids dividing by zero, and 15 of 20 health stores 75.
        data.m_128405_("dmz_ai_health_pct", Math.round(villager.m_21223_() / Math.max(1.0F, villager.m_21233_()) * 100.0F));

        // Uses time of day wrapped to one 24000-tick day, so 13000 counts as night and 12000 does
        // not.
        long time = level.m_46468_() % 24_000L;
        boolean night = time >= 12_500L && time <= 23_500L;
        data.m_128379_("dmz_ai_should_sleep", night && !danger);
        data.m_128405_("dmz_ai_need_sleep", night ? 80 : 0);
        data.m_128405_("dmz_ai_need_safety", danger ? 100 : 0);
        // No food gives 100. Otherwise the value is 20 minus the count, floored at 0, so 5 items
        // give 15 and 20 or more give 0.
        data.m_128405_("dmz_ai_need_food", food == 0 ? 100 : Math.max(0, 20 - food));
    }

    private static boolean isFood(ItemStack stack) {
        return !stack.m_41619_() && stack.getFoodProperties(null) != null;
    }

    private static void tickEating(ServerLevel level, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        long now = level.m_46467_();
        if (data.m_128441_(EATING_UNTIL)) {
            // A current target ends the meal early, and finishEating then restores the hand
            // without consuming anything.
            if (villager.m_5448_() != null || now >= data.m_128454_(EATING_UNTIL)) finishEating(level, villager);
            return;
        }
        if (villager.m_5803_() || villager.m_5448_() != null || villager.m_6117_()) return;
        // The villager is hungry below 90% health, or at random with odds of 1 in 240 per call, so
        // healthy villagers still eat now and then.
        boolean hungry = villager.m_21223_() < villager.m_21233_() * 0.90F || villager.m_217043_().m_188503_(240) == 0;
        if (!hungry) return;
        for (int slot = 0; slot < villager.m_35311_().m_6643_(); slot++) {
            ItemStack current = villager.m_35311_().m_8020_(slot);
            if (!isFood(current)) continue;
            data.m_128405_(EATING_SLOT, slot);
            // The meal lasts the stack's use duration but never less than 20 ticks.
            data.m_128356_(EATING_UNTIL, now + Math.max(20, current.m_41779_()));
            data.m_128365_(PREVIOUS_HAND, villager.m_21205_().m_41739_(new CompoundTag()));
            villager.m_8061_(EquipmentSlot.MAINHAND, current.m_255036_(1));
            villager.m_6672_(InteractionHand.MAIN_HAND);
            data.m_128359_("dmz_current_task", "Eating " + current.m_41786_().getString());
            villager.m_21573_().m_26573_();
            return;
        }
    }

    private static void finishEating(ServerLevel level, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        int slot = data.m_128451_(EATING_SLOT);
        ItemStack stock = slot >= 0 && slot < villager.m_35311_().m_6643_() ? villager.m_35311_().m_8020_(slot) : ItemStack.f_41583_;
        if (isFood(stock) && villager.m_5448_() == null) {
            ItemStack one = stock.m_255036_(1);
            FoodProperties food = one.getFoodProperties(villager);
            one.m_41671_(level, villager);
            stock.m_41774_(1);
            if (food != null) villager.m_5634_(Math.max(1.0F, food.m_38744_() * 0.5F));
        }
        villager.m_5810_();
        villager.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(data.m_128469_(PREVIOUS_HAND)));
        data.m_128473_(EATING_SLOT);
        data.m_128473_(EATING_UNTIL);
        data.m_128473_(PREVIOUS_HAND);
        String task = data.m_128461_("dmz_current_task");
        if (task.startsWith("Eating ")) data.m_128359_("dmz_current_task", "Idle");
    }

    private VillagerNeedsAI() {}
}
