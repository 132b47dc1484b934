/*
 * Makes pairs of nearby villagers hold short scripted chats that nearby players read in chat. On
 * each server-side villager tick, a slot check and a random roll decide whether that villager
 * tries to talk. It then picks the closest eligible partner, puts both on a shared cooldown in
 * persistent data, sets their task text, raises each one's friendship with the other by 5 and
 * syncs both to clients. The script is chosen once. Each line is then queued with a growing delay
 * and handed back to the level's executor, where speak checks the pair again before broadcasting
 * the line.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "villager_replacer",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class NpcAmbientConversationEvents {
    /**
     * Persistent-data key holding the m_46467_ level time before which a villager neither starts
     * nor joins a talk.
     */
    private static final String NEXT_TALK = "dmz_next_ambient_talk";

    private NpcAmbientConversationEvents() {
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // The cheap rejections run first. The modulo test gives each villager one slot in 100 from
        // its m_19879_ value: 257 maps to slot 57, so it passes only when f_19797_ % 100 is 57.
        // floorMod keeps a negative value in range, so -3 becomes 97. The ServerLevel pattern
        // binds level for all the code below.
        if (!(event.getEntity() instanceof Villager villager)
                || villager.m_9236_().f_46443_
                || villager.m_5803_()
                || villager.m_5448_() != null
                || villager.getPersistentData().m_128471_("dmz_civilian_hiding")
                || villager.f_19797_ % 100 != Math.floorMod(villager.m_19879_(), 100)
                || !(villager.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        // A villager still under its NEXT_TALK cooldown waits. Otherwise m_188503_(6) must also
        // return 0, which thins out the attempts that already passed the 100-slot gate.
        if (now < villager.getPersistentData().m_128454_(NEXT_TALK) || villager.m_217043_().m_188503_(6) != 0) {
            return;
        }

        // Candidates lie in the box around the villager's block position grown by 7 on every side,
        // and must pass the same hiding and cooldown tests as the starter. The one with the
        // smallest m_20280_ value from the starter is chosen, or null when none qualifies.
        Villager listener = level.m_6443_(
                Villager.class,
                new AABB(villager.m_20183_()).m_82400_(7.0),
                other -> other != villager
                        && other.m_6084_()
                        && !other.m_5803_()
                        && other.m_5448_() == null
                        && !other.getPersistentData().m_128471_("dmz_civilian_hiding")
                        && now >= other.getPersistentData().m_128454_(NEXT_TALK)
        ).stream()
                .min(Comparator.comparingDouble(villager::m_20280_))
                .orElse(null);
        // Only the villager with the lower UUID starts the conversation, so a pair talks once.
        if (listener == null || villager.m_20148_().compareTo(listener.m_20148_()) > 0) {
            return;
        }

        // Both villagers get the same cooldown of 900 past now. Neither starts or joins another
        // talk until it passes, even if this talk is cut short.
        long nextTalk = now + 900L;
        villager.getPersistentData().m_128356_(NEXT_TALK, nextTalk);
        listener.getPersistentData().m_128356_(NEXT_TALK, nextTalk);
        // Each side's task text names the partner by its m_7755_ string and overwrites whatever
        // task it had before.
        villager.getPersistentData().m_128359_("dmz_current_task", "Talking with " + listener.m_7755_().getString());
        listener.getPersistentData().m_128359_("dmz_current_task", "Talking with " + villager.m_7755_().getString());
        // Friendship rises by 5 in both directions before conversation runs, so the status that
        // conversation reads already includes this gain.
        NpcFriendshipData.add(villager, listener, 5);
        NpcFriendshipData.add(listener, villager, 5);
        // Clients see the new friendships and tasks only through a sync.
        VillagerReplacerClientSync.send(villager);
        VillagerReplacerClientSync.send(listener);

        List<String> lines = conversation(villager, listener);
        for (int i = 0; i < lines.size(); i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int index = i;
            CompletableFuture.delayedExecutor(i * 900L, TimeUnit.MILLISECONDS)
                    .execute(() -> level.m_7654_().execute(
                            () -> speak(level, villager, listener, lines.get(index), index % 2 == 0)
                    ));
        }
    }

    /**
     * Picks the script. A roll of 0–9 from first's m_217043_ gives one of nine fixed exchanges for
     * 0 through 8. Only a 9 falls through to the checks on combat type, friendship and job, tried
     * in that order, so a thug's script wins over a close friendship.
     */
    private static List<String> conversation(Villager first, Villager second) {
        String firstName = first.m_7755_().getString();
        String secondName = second.m_7755_().getString();
        // The relationship is first's view of second, matched by UUID in first's friend list. With
        // no entry it is "Acquaintance", which takes none of the later special branches.
        String relationship = NpcFriendshipData.all(first).stream()
                .filter(friend -> friend.id().equals(second.m_20148_()))
                .findFirst()
                .map(NpcFriendshipData.Friend::status)
                .orElse("Acquaintance");
        int topic = first.m_217043_().m_188503_(10);
        if (topic == 0) {
            return List.of(
                    "Hey, " + secondName + "!",
                    "Oh, hi " + firstName + ".",
                    "Beautiful weather today, isn't it?",
                    "It is. Makes me want to explore beyond the village."
            );
        }
        if (topic == 1) {
            return List.of(
                    "Did you hear that noise last night?",
                    "I did. I thought it might be a monster.",
                    "Should we tell the guards?",
                    "Already did. They're checking the walls today."
            );
        }
        if (topic == 2) {
            return List.of(
                    "Have you eaten yet?",
                    "Not since this morning.",
                    "Come with me. I saved some bread.",
                    "Really? Thanks, " + firstName + ". I owe you one."
            );
        }
        if (topic == 3) {
            return List.of(
                    "I've been thinking about getting stronger.",
                    "Then train with me tomorrow.",
                    "You won't go easy on me, will you?",
                    "Not a chance—but I'll help you back up."
            );
        }
        if (topic == 4) {
            return List.of(
                    "Hi!",
                    "Hi.",
                    "...That's all?",
                    "I was trying to sound mysterious.",
                    "It needs work.",
                    "I knew you were going to say that."
            );
        }
        if (topic == 5) {
            return List.of(
                    "Where would you go if you could travel anywhere?",
                    "Somewhere quiet, with mountains and a clear sky.",
                    "I'd choose a city full of strange food.",
                    "Then we'd better visit both someday."
            );
        }
        if (topic == 6) {
            return List.of(
                    "Something feels different around here lately.",
                    "Different in a good way or a bad way?",
                    "I'm not sure yet. Everyone seems busier.",
                    "Whatever happens, the village will face it together."
            );
        }
        if (topic == 7) {
            return List.of(
                    "Do you think people can really change?",
                    "I think they can, if someone gives them a reason.",
                    "Even a thug?",
                    "Especially a thug. Just don't turn your back too quickly."
            );
        }
        if (topic == 8) {
            return List.of(
                    "Morning, " + secondName + "! You look tired.",
                    "I stayed up watching the stars.",
                    "See anything interesting?",
                    "A light crossed the sky faster than any bird. I wonder what it was."
            );
        }
        // Only the starter's combat type counts here.
        if (VillagerCombatData.getType(first) == VillagerCombatType.THUG) {
            return List.of(
                    "What are you looking at, " + secondName + "?",
                    "Easy. I was only passing by.",
                    "Then keep moving.",
                    "You don't have to act tough all the time.",
                    "Maybe I like acting tough.",
                    "Or maybe you need a real friend.",
                    "Hmph. Don't push your luck.",
                    "I'll take that as progress."
            );
        }
        if ("Best Friend".equals(relationship) || "Close Friend".equals(relationship)) {
            return List.of(
                    "Hello, my friend!",
                    "Hi, " + firstName + "! It's good to see you.",
                    "How have things been going?",
                    "Pretty well. I've been keeping busy around here.",
                    "Have you had enough food and rest?",
                    "I have. Thanks for always checking on me.",
                    "Of course. That's what friends are for.",
                    "Let's catch up again soon!"
            );
        }
        String firstJob = VillagerCivilizationData.getJob(first).displayName();
        String secondJob = VillagerCivilizationData.getJob(second).displayName();
        // Same-job talk needs identical display names and excludes the "Civilian" job, so two
        // civilians get the generic script. The job name is lowercased inside the second line.
        if (firstJob.equals(secondJob) && !"Civilian".equals(firstJob)) {
            return List.of(
                    "Hello, " + secondName + ".",
                    "Hi, " + firstName + "! How is the " + firstJob.toLowerCase() + " work going?",
                    "It's been a busy day, but I'm making progress.",
                    "Same here. We should help each other sometime.",
                    "I'd like that.",
                    "Good! We'll make the work easier together."
            );
        }
        // Generic eight-line exchange for a roll of 9 that matched none of the branches above.
        return List.of(
                "Hello, " + secondName + ".",
                "Hi, " + firstName + "!",
                "How is your day going?",
                "Good so far. Thanks for asking!",
                "Anything interesting happen lately?",
                "Nothing unusual, but I'm keeping my eyes open.",
                "Do you have plans for later?",
                "I might get some food, then visit the others."
        );
    }

    /**
     * Runs on the level executor for one queued line. It drops the line if the speaker's m_6084_
     * is false or the pair's m_20280_ is past 100. Each line is checked on its own, so lines go
     * missing while the pair are apart and resume if they come back within range.
     */
    private static void speak(
            ServerLevel level,
            Villager first,
            Villager second,
            String text,
            boolean fromFirst
    ) {
        Villager speaker = fromFirst ? first : second;
        if (!speaker.m_6084_() || first.m_20280_(second) > 100.0) {
            return;
        }
        // Name and text share one colour per side, aqua for the starter and light purple for the
        // listener.
        Component line = Component.m_237113_(speaker.m_7755_().getString() + ": ")
                .m_130940_(fromFirst ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_(text).m_130940_(fromFirst ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE));
        // Every player in the level whose m_20280_ to the speaker is at most 256 receives the
        // line; players further away see nothing.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20280_(speaker) <= 256.0) {
                player.m_213846_(line);
            }
        }
    }
}
