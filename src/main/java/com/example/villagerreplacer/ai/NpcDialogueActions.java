/*
 * Scans an NPC reply for emote text wrapped in asterisks and maps the first recognised emote to an
 * animation id by keyword. It then sends one animation packet to the villager and to players
 * tracking it. Only one animation plays per reply, even when several emotes match.
 */
package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

public final class NpcDialogueActions {
    /**
     * Captures 2 to 120 non-asterisk characters between a pair of asterisks, so "*braces for
     * impact*" yields "braces for impact".
     */
    private static final Pattern ACTION = Pattern.compile("\\*([^*]{2,120})\\*");

    public static void play(Villager npc, String response) {
        if (npc == null || response == null) return;
        Matcher matcher = ACTION.matcher(response);
        while (matcher.find()) {
            String action = matcher.group(1).toLowerCase(Locale.ROOT);
            String animation = animation(action);
            if (animation == null) continue;
            // Sitting and meditation poses get the longer duration of 60, and every other
            // animation uses 42.
            int duration = animation.equals("base.meditation") || animation.equals("base.sit") ? 60 : 42;
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                    new VillagerMeleeAnimationPacket(npc.m_19879_(), animation, 1.0F, duration));
            return;
        }
    }

    /**
     * Checks run in order and the first hit wins, so "sits down to meditate" yields
     * base.meditation rather than base.sit. Returns null when no keyword matches, and the caller
     * then tries the next emote.
     */
    private static String animation(String action) {
        if (contains(action, "defensive", "defence", "guard", "blocks", "braces", "fighting stance")) return "base.block";
        if (contains(action, "charges ki", "powers up", "gathers ki", "charges energy")) return "base.ki_charge";
        if (contains(action, "flex", "shows strength")) return "base.flex";
        if (contains(action, "meditat", "focuses calmly")) return "base.meditation";
        if (contains(action, "sits", "sit down", "takes a seat")) return "base.sit";
        if (contains(action, "crouch", "ducks down")) return "base.crouching";
        if (contains(action, "eats", "takes a bite")) return "base.eat";
        return null;
    }

    private static boolean contains(String text, String... values) {
        for (String value : values) if (text.contains(value)) return true;
        return false;
    }

    private NpcDialogueActions() {}
}
