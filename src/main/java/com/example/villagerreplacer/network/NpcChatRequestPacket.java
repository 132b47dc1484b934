/*
 * Handles, on the server, a chat line a player sends to a villager NPC. The line arrives off the
 * main thread and is moved onto it by enqueueWork, then begin runs it through a fixed chain of
 * handlers. Each handler returns true once it has answered, which stops the chain. Text that none
 * of them claims is queued in PENDING for that player and villager pair. After a short pause it is
 * flushed as one combined prompt to NpcDialogueService, which runs off-thread, and the answer is
 * applied back on the server. NpcDialogueMemory and the persistent "dmz_last_dialogue_event" and
 * "dmz_last_dialogue_event_time" keys are shared state: reactToThreat writes the event keys, while
 * handleThreatApology and systemPrompt read them.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueService;
import com.example.villagerreplacer.data.NpcPersonalityData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcArrestEvents;
import com.example.villagerreplacer.event.NpcCommunityDefenseEvents;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record NpcChatRequestPacket(int entityId, String message) {
    /**
     * Talk range used by begin, by flush and by the async reply callback, each comparing
     * player.m_20280_ against this value.
     */
    private static final double MAX_TALK_DISTANCE_SQR = 64.0D;
    /**
     * Each new message restarts this wait, because only the timer holding the latest generation
     * number gets to flush.
     */
    private static final long BUNDLE_DELAY_MILLIS = 1100L;
    /**
     * Holds at most one open bundle per player UUID and villager entity id; an entry is removed by
     * a successful flush or by reactToThreat.
     */
    private static final ConcurrentHashMap<ConversationKey, PendingMessages> PENDING = new ConcurrentHashMap<>();

    public static void encode(NpcChatRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        // A null message is sent as an empty string, which begin later discards as blank; the 512
        // bound matches decode and the cap in begin.
        buf.m_130072_(packet.message == null ? "" : packet.message, 512);
    }

    public static NpcChatRequestPacket decode(FriendlyByteBuf buf) {
        return new NpcChatRequestPacket(buf.readInt(), buf.m_130136_(512));
    }

    public static void handle(NpcChatRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // getSender can be null here; begin checks for that.
        ctx.enqueueWork(() -> begin(ctx.getSender(), packet));
        ctx.setPacketHandled(true);
    }

    private static void begin(ServerPlayer player, NpcChatRequestPacket packet) {
        if (player == null) {
            return;
        }
        // The id is resolved in the sender's own level, and anything that is not a Villager is
        // ignored silently.
        Entity entity = player.m_284548_().m_6815_(packet.entityId);
        if (!(entity instanceof Villager villager)) {
            return;
        }
        String text = packet.message == null ? "" : packet.message.trim();
        if (text.isBlank()) {
            return;
        }
        // Packets are already bounded by decode, but receiveServerMessage can pass longer text, so
        // the cap is applied here as well.
        if (text.length() > 512) {
            text = text.substring(0, 512);
        }
        // This runs before the distance check, so a freedom request is offered to NpcArrestEvents
        // even when the player is outside talk range.
        if (NpcArrestEvents.handleFreedomRequest(player, villager, packet.entityId, text)) {
            return;
        }
        if (player.m_20280_(villager) > MAX_TALK_DISTANCE_SQR) {
            return;
        }
        // The apology check comes before threat detection on purpose: "sorry, didnt mean to kill
        // you" contains "kill you" with no negation phrase, so it would otherwise be read as a new
        // threat.
        if (handleThreatApology(player, villager, packet.entityId, text)) {
            return;
        }
        if (handleTeachingOffer(player, villager, packet.entityId, text)) {
            return;
        }
        // The family check runs first, so a line matching both patterns is handled as a family
        // threat.
        boolean familyThreat = isFamilyThreat(text);
        if (familyThreat || isDirectThreat(text)) {
            reactToThreat(player, villager, packet.entityId, text, familyThreat);
            return;
        }
        if (handleSpokenCommand(player, villager, packet.entityId, text)) {
            return;
        }
        // Messages sent in quick succession are bundled into one dialogue request
        ConversationKey key = new ConversationKey(player.m_20148_(), packet.entityId);
        // An open bundle is reused, so a quick second line is appended to the first instead of
        // starting a new entry.
        PendingMessages pending = PENDING.computeIfAbsent(key, ignored -> new PendingMessages());
        int generation = pending.add(text);
        // The timer thread only posts flush through player.m_20194_().execute rather than running
        // it directly. Example: lines at 0 ms and 500 ms get generations 1 and 2; the flush at
        // 1100 ms sees version 2 and returns, and the flush at 1600 ms sends both lines together.
        CompletableFuture.delayedExecutor(BUNDLE_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .execute(() -> player.m_20194_().execute(() -> flush(player, key, pending, generation)));
    }

    /**
     * Apostrophes are stripped before matching, so "don't follow me" still contains "follow me";
     * this matcher has no negation handling.
     */
    private static boolean handleSpokenCommand(ServerPlayer player, Villager villager, int npcId, String message) {
        String lowered = message.toLowerCase(Locale.ROOT).replace("'", "");
        // Keywords are tested in a fixed order and the first match wins, so "follow me and attack"
        // becomes "follow"; only attack uses word boundaries, so "fighting" does not match it.
        String command = lowered.contains("follow me") || lowered.contains("come with me")
                ? "follow" : lowered.contains("stay here") || lowered.contains("wait here") || lowered.contains("stop following")
                ? "stay" : lowered.contains("protect me") || lowered.contains("guard me")
                ? "protect" : lowered.contains("return to base") || lowered.contains("base form") || lowered.contains("form down")
                ? "base" : lowered.contains("transform") || lowered.contains("power up")
                ? "transform" : lowered.matches(".*\\b(attack|fight|get them)\\b.*") ? "attack" : "";
        // With no keyword found, begin goes on to bundle the line for the dialogue service.
        if (command.isBlank()) {
            return false;
        }
        // Attack and protect count as hostile orders when obeys is consulted.
        boolean hostile = command.equals("attack") || command.equals("protect");
        NpcPersonalityData.Type personality = NpcPersonalityData.get(villager);
        // A THUG villager refuses every order, whatever obeys would return.
        boolean accepted = VillagerCombatData.getType(villager) != VillagerCombatType.THUG
                && NpcPersonalityData.obeys(villager, player, hostile);
        // The refusal text depends on personality; only an accepted command reaches
        // executeSpokenCommand, which may change the villager's state.
        String reply = !accepted ? personality == NpcPersonalityData.Type.STUBBORN
                ? "Why should I? You could kidnap me."
                : personality == NpcPersonalityData.Type.CAUTIOUS
                ? "I don't know... that doesn't sound safe."
                : "No. I'm not taking orders from you."
                : executeSpokenCommand(player, villager, command, personality);
        // Both turns are stored even when the villager refuses, so later replies from the dialogue
        // service can refer to the refusal.
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(villager, reply);
        // Nearby tracking clients get a state sync, since follow, squad or form changes may have
        // occurred; the reply itself goes only to the speaker.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NpcChatResponsePacket(npcId, villager.m_7755_().getString(), reply));
        return true;
    }

    private static String executeSpokenCommand(ServerPlayer player, Villager villager, String command, NpcPersonalityData.Type personality) {
        // The prefix starts every successful reply except a successful attack. It is also the only
        // text returned for a transform that succeeds.
        String prefix = personality == NpcPersonalityData.Type.GULLIBLE ? "Uhm... okay?" : "All right.";
        return switch (command) {
            case "follow" -> {
                // Follow stores the owner UUID and sets the following flag; stay clears both, and
                // the two branches end with the same call on villager.m_21573_().
                villager.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
                villager.getPersistentData().m_128379_("dmz_following", true);
                villager.m_21573_().m_26573_();
                yield prefix;
            }
            case "stay" -> {
                villager.getPersistentData().m_128379_("dmz_following", false);
                villager.getPersistentData().m_128473_("dmz_follow_owner");
                villager.m_21573_().m_26573_();
                yield prefix + " I'll stay here.";
            }
            case "protect" -> {
                VillagerCharacterData.joinSquad(villager, player.m_20148_());
                yield prefix + " I'll protect you.";
            }
            case "base" -> {
                VillagerCharacterData.clearActiveForm(villager);
                yield prefix + " Returning to base form.";
            }
            case "transform" -> {
                String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
                // HUD slots 1 to 3 are tried in order, and the first slot holding a non-blank form
                // the villager has learned is used. The yield inside the loop ends the whole case,
                // so if slot 1 is empty and slot 2 is learned, slot 2 is chosen.
                for (int slot = 1; slot <= 3; slot++) {
                    String form = VillagerTrainingData.hudForm(villager, slot);
                    String group = VillagerTrainingData.hudGroup(villager, slot);
                    if (!form.isBlank() && VillagerTrainingData.hasForm(villager, group, form)) {
                        VillagerCharacterData.setActiveForm(villager, group, form);
                        TrainVillagerPacket.playTransformation(villager, DmzFormCatalog.animation(race, group, form));
                        yield "*powers up* " + prefix;
                    }
                }
                // Reached only when no slot passes both checks.
                yield "I can't transform. I don't have a usable form yet.";
            }
            case "attack" -> {
                // Candidates are Monsters inside the villager's block box, grown by 18 in every
                // direction and filtered by both predicates; the one with the smallest
                // villager.m_20280_ value is chosen.
                Monster mob = player.m_284548_().m_6443_(Monster.class, new AABB(villager.m_20183_()).m_82400_(18.0),
                        m -> m.m_6084_() && villager.m_21574_().m_148306_(m)).stream().min(Comparator.comparingDouble(villager::m_20280_)).orElse(null);
                // With no candidate, the villager's target is left unchanged.
                if (mob == null) {
                    yield "Attack what? I don't see a threat nearby.";
                }
                villager.m_6710_(mob);
                yield "*gets into a defensive pose* I'm on it!";
            }
            // Every command handleSpokenCommand can produce has its own case above, so this branch
            // returns only the prefix.
            default -> prefix;
        };
    }

    /**
     * Lets other server code inject a line as if the player had typed it, with the same checks and
     * handler chain as a network packet.
     */
    public static void receiveServerMessage(ServerPlayer player, Villager villager, String message) {
        if (player == null || villager == null) {
            return;
        }
        begin(player, new NpcChatRequestPacket(villager.m_19879_(), message));
    }

    /**
     * Replies come from the first condition that fails; only the last branch teaches the skill,
     * spends points and syncs the villager to clients.
     */
    private static boolean handleTeachingOffer(ServerPlayer player, Villager villager, int entityId, String message) {
        if (!NpcSkillCatalog.isTeachingOffer(message)) {
            return false;
        }
        NpcSkillCatalog.Entry entry = NpcSkillCatalog.mentioned(message);
        String reply;
        if (entry == null) {
            reply = "Which Ki technique did you want to teach me?";
        } else if (villager.m_6162_()) {
            reply = "I don't think I'm ready to learn " + entry.name() + " yet.";
        } else if (VillagerTrainingData.hasSkill(villager, entry.id())) {
            reply = "I already know " + entry.name() + ", but we can practice it together.";
        } else if (VillagerTPData.getEffective(villager, player) < entry.cost()) {
            reply = "...I don't want to learn it yet. I need more training first.";
        } else if (!VillagerTPData.spendEffective(villager, player, entry.cost())) {
            reply = "...I don't want to learn it yet. I need more training first.";
        } else {
            VillagerTrainingData.addSkill(villager, new VillagerTrainingData.Skill(
                    entry.id(), entry.name(), entry.description(), entry.power(), entry.ki(), entry.cooldown()));
            reply = "I mean... sure! Teach me " + entry.name() + ". I'll start practicing it!";
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                    new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        }
        // The exchange is recorded whatever the outcome, so the villager remembers refusals too.
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(villager, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NpcChatResponsePacket(entityId, villager.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isFamilyThreat(String message) {
        // Text is lower-cased, apostrophes are removed so "don't" becomes "dont", and whitespace
        // is collapsed, so the phrase checks below need only one spelling each.
        String text = message.toLowerCase(Locale.ROOT)
                .replace("'", "").replaceAll("\\s+", " ").trim();
        boolean family = text.matches(".*\\b(kid|kids|child|children|son|daughter|baby|family)\\b.*");
        boolean harm = text.matches(".*\\b(harm|hurt|kill|attack|murder|destroy|beat|slay)\\b.*")
                || text.contains("gonna get") || text.contains("coming for");
        boolean negated = text.contains("dont want to") || text.contains("do not want to")
                || text.contains("would never") || text.contains("wont harm") || text.contains("wont hurt")
                || text.contains("not going to");
        return family && harm && !negated;
    }

    private static boolean handleThreatApology(
            ServerPlayer player, Villager villager, int entityId, String message) {
        String text = message.toLowerCase(Locale.ROOT).replace("'", "");
        // An apology needs both a sorry phrase and a joking or "didnt mean" phrase; "sorry" alone
        // is not enough.
        boolean apology = (text.contains("sorry") || text.contains("my bad"))
                && (text.contains("joking") || text.contains("joke") || text.contains("didnt mean"));
        long time = villager.getPersistentData().m_128454_("dmz_last_dialogue_event_time");
        String event = villager.getPersistentData().m_128461_("dmz_last_dialogue_event");
        // The stored event begins with the threatening player's name, so another player cannot
        // apologise for it. The stored time must also be no more than 1200 behind
        // villager.m_9236_().m_46467_().
        if (!apology || !event.contains(player.m_36316_().getName())
                || villager.m_9236_().m_46467_() - time > 1_200L) {
            return false;
        }
        // The choice only changes the wording; beginSubdual runs in either case.
        String reply = player.m_20310_(2)
                ? "I know you were joking, but don't threaten people like that."
                : "A threat isn't a joke. You're under arrest for thirty seconds.";
        NpcArrestEvents.beginSubdual(player, villager);
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NpcChatResponsePacket(entityId, villager.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isDirectThreat(String message) {
        String text = message.toLowerCase(Locale.ROOT)
                .replace("'", "").replaceAll("\\s+", " ").trim();
        // The harm verb must be followed directly by " you". So "kill you" matches while "kill the
        // zombie" does not, and "coming for you" is caught separately.
        boolean threat = text.matches(".*\\b(kill|hurt|harm|attack|beat|murder|destroy) you\\b.*")
                || text.contains("coming for you") || text.contains("youre dead");
        boolean negated = text.contains("wont ") || text.contains("will not ") || text.contains("not going to")
                || text.contains("dont want to") || text.contains("do not want to") || text.contains("would never");
        return threat && !negated;
    }

    private static void reactToThreat(ServerPlayer player, Villager villager,
                                      int entityId, String message, boolean family) {
        ConversationKey key = new ConversationKey(player.m_20148_(), entityId);
        // Dropping the bundle makes any pending flush fail its conditional remove, so lines queued
        // before the threat never reach the dialogue service.
        PENDING.remove(key);
        // Being a child takes priority, so a child villager gives the same reply to family and
        // direct threats.
        String reply = villager.m_6162_()
                ? "Stay away from me!"
                : family
                ? "*gets into a defensive pose* Don't threaten my child. I will defend my family!"
                : "*gets into a defensive pose* Back off. That's your only warning.";
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        // Recorded as the latest event naming the player, so an apology can answer it.
        villager.getPersistentData().m_128359_("dmz_last_dialogue_event",
                player.m_36316_().getName() + " threatened " + (family ? "my family." : "me."));
        // This time starts the window that handleThreatApology measures an apology against.
        villager.getPersistentData().m_128356_("dmz_last_dialogue_event_time", villager.m_9236_().m_46467_());
        NpcDialogueActions.play(villager, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NpcChatResponsePacket(entityId, villager.m_7755_().getString(), reply));
        // Combat and community reactions start only after the reply has been stored and sent.
        VillagerCombatAI.reactToThreat(villager, player, family);
        NpcCommunityDefenseEvents.reactToSpokenThreat(player.m_284548_(), villager, player);
    }

    private static void flush(ServerPlayer player, ConversationKey key, PendingMessages pending, int generation) {
        // Only the newest timer for a bundle that is still registered may proceed. The conditional
        // remove fails if reactToThreat removed the entry or a new bundle replaced it.
        if (!pending.isVersion(generation) || !PENDING.remove(key, pending)) {
            return;
        }
        Entity entity = player.m_284548_().m_6815_(key.entityId);
        // The villager is looked up again because it may be gone or out of range by now; in that
        // case the bundle has already been removed and its lines are dropped.
        if (!(entity instanceof Villager villager) || player.m_20280_(villager) > MAX_TALK_DISTANCE_SQR) {
            return;
        }
        String prompt = pending.combined();
        // History is copied before the new user turn is added, so the combined prompt goes to the
        // service once as the prompt and is not also repeated in the history.
        List<NpcDialogueMemory.Message> history = List.copyOf(NpcDialogueMemory.get(villager, player.m_20148_()));
        String systemPrompt = systemPrompt(villager, player);
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", prompt);

        // The service call runs on the common async pool, off the server thread. If it throws,
        // thenAccept is skipped and no reply is sent.
        CompletableFuture
                .supplyAsync(() -> NpcDialogueService.reply(systemPrompt, history, prompt))
                .thenAccept(response -> player.m_20194_().execute(() -> {
                    // Existence and distance are checked again, because the villager may have
                    // moved, died or been unloaded while the reply was being produced.
                    Entity current = player.m_284548_().m_6815_(key.entityId);
                    if (!(current instanceof Villager currentVillager)) {
                        return;
                    }
                    if (player.m_20280_(currentVillager) > MAX_TALK_DISTANCE_SQR) {
                        return;
                    }
                    NpcDialogueMemory.add(currentVillager, player.m_20148_(), "assistant", response);
                    // Relationship rises by 1 per answered bundle, not per line, so three lines
                    // sent together count once.
                    NpcRelationshipData.add(currentVillager, player.m_20148_(), 1);
                    NpcDialogueActions.play(currentVillager, response);
                    NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new NpcChatResponsePacket(key.entityId, currentVillager.m_7755_().getString(), response));
                }));
    }

    /**
     * Builds the character description from persistent data. A blank form becomes "Base Form" and
     * a missing target becomes "nobody", while a blank latest event or father leaves its clause
     * out. The last sentence matches how PendingMessages joins bundled lines.
     */
    public static String systemPrompt(Villager villager, ServerPlayer player) {
        String race = VillagerCharacterData.displayRace(villager);
        String father = villager.getPersistentData().m_128461_("dmz_father_name");
        String latestEvent = villager.getPersistentData().m_128461_("dmz_last_dialogue_event");
        String target = villager.m_5448_() == null ? "nobody" : villager.m_5448_().m_7755_().getString();
        String form = villager.getPersistentData().m_128461_("dmz_active_form");
        if (form.isBlank()) {
            form = "Base Form";
        }
        return "You are " + villager.m_7755_().getString() + ", a "
                + (villager.m_6162_() ? "child" : "adult") + " " + race
                + " NPC living inside Minecraft with DragonMineZ. "
                + "Speak in character, naturally and concisely. Never claim to be an AI. "
                + "Your current activity is " + villager.getPersistentData().m_128461_("dmz_current_task")
                + ". Your current health is " + Math.round(villager.m_21223_()) + "/" + Math.round(villager.m_21233_())
                + ", your form is " + form
                + ", and your current combat target is " + target + ". "
                + "Your personality is " + NpcPersonalityData.get(villager).name().toLowerCase(Locale.ROOT)
                + " and your combat role is " + VillagerCombatData.getType(villager).displayName()
                + (latestEvent.isBlank() ? "." : ". The latest important event was: " + latestEvent)
                + ". The player speaking is "
                + player.m_36316_().getName()
                + (father.isBlank() ? "." : ". Your recorded father/guardian is " + father + ".")
                + " You may discuss the world, family, training, combat, forms, feelings, plans, and past conversation. "
                + "When it naturally fits, you may include one short roleplay action between asterisks, "
                + "such as *gets into a defensive pose*, *powers up*, *flexes*, *meditates*, *sits down*, or *crouches*. "
                + "If one user turn contains multiple lines, they were sent close together; answer every line in one natural reply.";
    }

    /**
     * Equality uses both fields, so each player has a separate bundle with each villager.
     */
    private record ConversationKey(UUID playerId, int entityId) {
    }

    /**
     * Every method locks the same instance, so appends, version checks and reads of the text never
     * interleave.
     */
    private static final class PendingMessages {
        private final StringBuilder text = new StringBuilder();
        private int version;

        synchronized int add(String part) {
            // Parts are joined by newlines, with none before the first part.
            if (!text.isEmpty()) {
                text.append('\n');
            }
            text.append(part);
            // Pre-increment means the first add returns 1, and every later add invalidates all
            // generation numbers handed out earlier.
            return ++version;
        }

        synchronized boolean isVersion(int expected) {
            return version == expected;
        }

        synchronized String combined() {
            return text.toString();
        }
    }
}
