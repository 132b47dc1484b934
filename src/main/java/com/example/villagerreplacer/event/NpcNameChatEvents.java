/*
 * Turns public chat into a conversation with a nearby villager. A living villager within 12 blocks
 * whose name appears as whole words in the message wins, and the nearest is chosen if there are
 * several. Failing that, the villager the player is looking at within 10 blocks is used. Either
 * way the player's client is told to open the conversation: a named address goes to the chat
 * request handler, and chat to a looked-at villager gets a fixed reply stored in conversation
 * memory.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.network.ActivateNpcConversationPacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.example.villagerreplacer.network.NpcChatResponsePacket;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Detects a named NPC addressed directly in public or looked-at NPC chat. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcNameChatEvents {
    private NpcNameChatEvents() {}

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getRawText() == null ? "" : event.getRawText().trim();
        if (message.isBlank()) return;

        // When several villagers are named, the one with the smallest squared distance to the
        // player wins.
        Villager named = player.m_284548_().m_6443_(Villager.class,
                new AABB(player.m_20183_()).m_82400_(12.0),
                v -> v.m_6084_() && called(message, v.m_7755_().getString()))
                .stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
        Villager npc = named != null ? named : lookedAt(player);
        if (npc == null) return;

        // Open the dialogue interface for either a named address or focused chat.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ActivateNpcConversationPacket(npc.m_19879_()));

        if (named != null) {
            NpcChatRequestPacket.receiveServerMessage(player, npc, "You were called by name. The player said: " + message);
        } else {
            // Unnamed focused chat gets a fixed reply.
            String reply = "Oh—sorry, are you talking to me?";
            NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
            NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new NpcChatResponsePacket(npc.m_19879_(), npc.m_7755_().getString(), reply));
        }
    }

    private static boolean called(String message, String name) {
        // A blank name, or one with no ASCII letters or digits, would reduce to just the padding and
        // match almost any message, so it is rejected.
        if (name == null || name.isBlank()) return false;
        // Every run of characters that are not ASCII letters or digits becomes a single space, and
        // both ends are padded, so only whole words match: "Hey, Bob!" becomes " hey bob " and
        // contains " bob ", while "Bobby" does not. Accented letters are stripped, so they take no
        // part in matching.
        String text = " " + message.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ") + " ";
        String target = " " + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim() + " ";
        return !target.isBlank() && text.contains(target);
    }

    /**
     * Picks a living villager that passes the player's m_142582_ check and whose box centre lies
     * within 10 blocks and inside a narrow cone around the look direction. A dot product of at
     * least 0.975 is about 12.8 degrees off centre.
     */
    private static Villager lookedAt(ServerPlayer player) {
        Vec3 eye = player.m_146892_(); Vec3 look = player.m_20154_().m_82541_();
        return player.m_284548_().m_6443_(Villager.class,
                new AABB(player.m_20183_()).m_82400_(10.0),
                v -> v.m_6084_() && player.m_142582_(v)).stream().filter(v -> {
                    Vec3 toNpc = v.m_20191_().m_82399_().m_82546_(eye);
                    double distance = toNpc.m_82553_();
                    // The 0.001 floor keeps the normalising division below from running on a
                    // length of zero.
                    return distance >= 0.001 && distance <= 10.0
                            && look.m_82526_(toNpc.m_82490_(1.0 / distance)) >= 0.975;
                }).max(Comparator.comparingDouble(v -> {
                    Vec3 direction = v.m_20191_().m_82399_().m_82546_(eye).m_82541_();
                    return look.m_82526_(direction) - player.m_20280_(v) * 0.0001;
                })).orElse(null);
    }
}
