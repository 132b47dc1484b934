/*
 * Gives a villager a spoken reaction when a server player hurts it. The handler limits reactions
 * per villager, records the hit as the latest dialogue event and lowers the villager's
 * relationship with that player. It then asks the dialogue service for a one-sentence reply away
 * from the server thread. The reply is handed back to the server thread and is stored, acted out
 * and sent to the player only if the villager still exists, is alive and stands within 8 blocks of
 * the player.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueService;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.example.villagerreplacer.network.NpcChatResponsePacket;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Lets a villager answer in dialogue when a player hits it. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcDialogueReactionEvents {
    private static final String REACTION_COOLDOWN = "dmz_hurt_dialogue_cooldown";
    /**
     * A villager reacts at most once per 60 ticks, and this handler ignores hits inside that
     * window.
     */
    private static final long COOLDOWN_TICKS = 60L;
    /**
     * 64 is 8 squared, matched against the squared distance from player to villager.
     */
    private static final double HEARING_DISTANCE_SQR = 64.0;
    private NpcDialogueReactionEvents() {}

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Villager npc) || npc.m_9236_().f_46443_) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        long now = npc.m_9236_().m_46467_();
        if (now < npc.getPersistentData().m_128454_(REACTION_COOLDOWN)) return;
        npc.getPersistentData().m_128356_(REACTION_COOLDOWN, now + COOLDOWN_TICKS);

        String eventText = player.m_36316_().getName() + " just punched me for "
                + formatDamage(event.getAmount()) + " damage.";
        npc.getPersistentData().m_128359_("dmz_last_dialogue_event", eventText);
        npc.getPersistentData().m_128356_("dmz_last_dialogue_event_time", now);
        // The penalty is five points per point of damage, with a floor of 10: 1 damage gives -10,
        // and 3.4 damage gives round(17.0), which is -17.
        NpcRelationshipData.add(npc, player.m_20148_(), -Math.max(10, Math.round(event.getAmount() * 5.0f)));

        String prompt = "The player just punched you and dealt " + formatDamage(event.getAmount())
                + " damage. React directly to them in one short, natural, in-character sentence. "
                + "You may include one brief action between asterisks. Do not claim to be an AI.";
        // A copy of the history is taken here, so the background task reads a fixed snapshot even
        // if memory changes before the reply comes back.
        List<NpcDialogueMemory.Message> history = List.copyOf(NpcDialogueMemory.get(npc, player.m_20148_()));
        String system = NpcChatRequestPacket.systemPrompt(npc, player);
        int entityId = npc.m_19879_();

        // supplyAsync with no executor runs the reply call on the common pool. Game state is
        // touched only inside the execute callback on the server thread, and the villager is
        // looked up again by id because it may have died, unloaded or moved away in the meantime.
        CompletableFuture.supplyAsync(() -> NpcDialogueService.reply(system, history, prompt))
                .thenAccept(reply -> player.m_20194_().execute(() -> {
                    Entity found = player.m_284548_().m_6815_(entityId);
                    if (!(found instanceof Villager liveNpc) || !liveNpc.m_6084_()
                            || player.m_20280_(liveNpc) > HEARING_DISTANCE_SQR) return;
                    // The hit is written to memory only when a reply is delivered, paired with
                    // that reply.
                    NpcDialogueMemory.add(liveNpc, player.m_20148_(), "system", eventText);
                    NpcDialogueMemory.add(liveNpc, player.m_20148_(), "assistant", reply);
                    NpcDialogueActions.play(liveNpc, reply);
                    NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new NpcChatResponsePacket(entityId, liveNpc.m_7755_().getString(), reply));
                }));
    }

    private static String formatDamage(float damage) {
        // Whole amounts print with no decimals and others with one: 4.0 gives 4, and 2.75 gives
        // 2.8.
        return damage == Math.rint(damage) ? Integer.toString(Math.round(damage))
                : String.format(Locale.ROOT, "%.1f", damage);
    }
}
