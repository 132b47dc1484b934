/*
 * Runs a player's arrest, trial and possible execution by villager officials as a state machine
 * stored in the player's persistent data. beginSubdual starts the arrest in SUBDUE. The END-phase
 * player tick moves it through ESCORT and COURT, and into EXECUTE when beginExecution is called.
 * Each stage is timed by its age since START. The judge and escort are held as UUIDs and looked up
 * again each tick. clear removes every key when the deadline passes, an official is missing, the
 * trial ends, the player dies or respawns, or a freedom request succeeds.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatResponsePacket;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(
        modid = "villager_replacer",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class NpcArrestEvents {
    /**
     * JUDGE and ESCORT hold UUIDs, START the level time the current stage began, STAGE the stage
     * name, and UNTIL the deadline after which the tick clears everything.
     */
    public static final String JUDGE = "dmz_trial_judge";
    public static final String ESCORT = "dmz_trial_escort";
    public static final String START = "dmz_trial_start";
    public static final String STAGE = "dmz_trial_stage";
    public static final String UNTIL = "dmz_trial_until";

    private NpcArrestEvents() {
    }

    /**
     * Does nothing if a stage key already exists, so a second report cannot restart the arrest.
     * The judge is the nearest marked judge within 96, or the reporter if none is found. The
     * escort is the nearest guard, or that judge if none is found, so with no guard nearby one
     * villager plays both roles.
     */
    public static void beginSubdual(ServerPlayer player, Villager reporter) {
        if (player.getPersistentData().m_128441_(STAGE)) {
            return;
        }
        Villager judge = findOfficial(player, "dmz_village_judge", reporter);
        Villager guard = findOfficial(player, "dmz_village_guard", judge);
        CompoundTag data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        data.m_128362_(JUDGE, judge.m_20148_());
        data.m_128362_(ESCORT, guard.m_20148_());
        data.m_128359_(STAGE, "SUBDUE");
        data.m_128356_(START, now);
        // UNTIL is set only here, so the whole trial, execution included, must end within 1800 of
        // the arrest starting.
        data.m_128356_(UNTIL, now + 1800L);
        // Only guard-flagged officials within 48 target the player; judges in range are left as
        // they are.
        for (Villager official : officials(player)) {
            if (official.getPersistentData().m_128471_("dmz_village_guard")) {
                official.m_6710_(player);
                official.getPersistentData().m_128359_("dmz_current_task", "Subduing prisoner");
            }
        }
        player.m_213846_(Component.m_237113_(guard.m_7755_().getString() + ": Stop resisting! You are under arrest.")
                .m_130940_(ChatFormatting.RED));
    }

    @SubscribeEvent
    public static void protectFromDeath(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !"SUBDUE".equals(player.getPersistentData().m_128461_(STAGE))) {
            return;
        }
        // Caps each hit so that m_21223_ stays at or above the floor. With m_21233_ at 20 the
        // floor is 4: at 10, an incoming 9 becomes 6, and at 4 or below every hit becomes 0.
        float floor = Math.max(2.0F, player.m_21233_() * 0.2F);
        float allowed = Math.max(0.0F, Math.min(event.getAmount(), player.m_21223_() - floor));
        event.setAmount(allowed);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END, for server players only; a blank STAGE means no arrest is in
        // progress.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        String stage = data.m_128461_(STAGE);
        if (stage.isBlank()) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        // age restarts at 0 with each stage, because every transition rewrites START.
        long age = now - data.m_128454_(START);
        if (now > data.m_128454_(UNTIL)) {
            clear(player);
            return;
        }
        // Both officials are found again by UUID each tick, and the trial ends if either can no
        // longer be found as a Villager.
        Villager judge = get(player, JUDGE);
        Villager guard = get(player, ESCORT);
        if (judge == null || guard == null) {
            clear(player);
            return;
        }

        if (stage.equals("SUBDUE")) {
            // Subduing ends once m_21223_ falls to a quarter of m_21233_ (5 or less at 20), or
            // when age reaches 200, whichever comes first.
            if (player.m_21223_() <= player.m_21233_() * 0.25F || age >= 200L) {
                for (Villager official : officials(player)) {
                    official.m_6710_(null);
                }
                // The escort holds an item for the walk; the hand is emptied when ESCORT ends and
                // again in clear.
                guard.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42655_));
                data.m_128359_(STAGE, "ESCORT");
                data.m_128356_(START, now);
                player.m_213846_(Component.m_237113_(guard.m_7755_().getString()
                        + ": You're coming with us. The Judge will decide your punishment.")
                        .m_130940_(ChatFormatting.GOLD));
            }
            return;
        }

        if (stage.equals("ESCORT")) {
            player.m_6858_(false);
            // The guard is re-pathed toward the judge only when age is a multiple of 10, not on
            // every tick.
            if (age % 10L == 0L) {
                guard.m_21573_().m_5624_(judge, 1.05);
            }
            // A player who strays past 16 by m_20280_ is placed 1.8 behind the guard along its
            // m_20154_ direction, with motion zeroed, so the escort cannot be walked away from.
            if (player.m_20280_(guard) > 16.0) {
                Vec3 pos = guard.m_20182_().m_82549_(guard.m_20154_().m_82490_(-1.8));
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                player.m_20334_(0.0, 0.0, 0.0);
            }
            // Arrival means a guard-to-judge m_20280_ below 16, or age past 240. When the guard
            // fell back to the judge that distance is 0, so ESCORT lasts a single tick.
            if (guard.m_20280_(judge) < 16.0 || age > 240L) {
                guard.m_21573_().m_26573_();
                guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                data.m_128359_(STAGE, "COURT");
                data.m_128356_(START, now);
                announce(player, judge, "Everyone, gather around! Court is now in session.", ChatFormatting.GOLD);
                circle(player, judge);
            }
            return;
        }

        if (stage.equals("COURT")) {
            player.m_6858_(false);
            // This is the same leash as in ESCORT but looser at 25, and it places the player 2
            // ahead of the judge along its m_20154_.
            if (player.m_20280_(judge) > 25.0) {
                Vec3 pos = judge.m_20182_().m_82549_(judge.m_20154_().m_82490_(2.0));
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            }
            // Calling circle every 20 renews the crowd's paths and pulls in villagers who have
            // arrived since.
            if (age % 20L == 0L) {
                circle(player, judge);
            }
            // The exact age checks fire the accusation at 80 and the verdict at 150 once each. The
            // m_20310_(2) result decides whether beginExecution switches the stage to EXECUTE.
            if (age == 80L) {
                announce(player, judge, "You stand accused of " + NpcCrimeData.summary(player) + ".", ChatFormatting.YELLOW);
            }
            if (age == 150L) {
                if (!player.m_20310_(2)) {
                    announce(player, judge, "Your punishment is death.", ChatFormatting.RED);
                    beginExecution(player, judge, now);
                } else {
                    announce(player, judge, "You will live, but this village will remember what you did. Leave in peace.", ChatFormatting.AQUA);
                }
            }
            // Without an execution, the trial ends at 180.
            if (age >= 180L && stage.equals(data.m_128461_(STAGE))) {
                clear(player);
            }
            return;
        }

        if (stage.equals("EXECUTE")) {
            player.m_6858_(false);
            if (player.m_20280_(judge) > 25.0) {
                Vec3 pos = judge.m_20182_().m_82549_(judge.m_20154_().m_82490_(2.0));
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            }
            if (age % 20L == 0L) {
                circle(player, judge);
            }
            // Blows land when age is at least 40 and a multiple of 12, so at 48, 60, 72 and so on.
            // Each deals max(6, m_21233_ / 6), which is 6 at 20 and 10 at 60. A punch animation is
            // sent to clients tracking the judge.
            if (age >= 40L && age % 12L == 0L) {
                judge.m_6674_(InteractionHand.MAIN_HAND);
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> judge),
                        new VillagerMeleeAnimationPacket(judge.m_19879_(), "punch", 1.0F, 12)
                );
                player.m_6469_(player.m_284548_().m_269111_().m_269333_(judge), Math.max(6.0F, player.m_21233_() / 6.0F));
            }
            // EXECUTE ends here when the player dies, or at the UNTIL deadline if they survive
            // that long.
            if (!player.m_6084_()) {
                clear(player);
            }
        }
    }

    /**
     * Spreads every other living villager within 28 of the judge's box over an arc of radius 6
     * around the judge, from 0.35π to 1.65π, at the judge's height. With three watchers the angles
     * are 0.35π, π and 1.65π. A lone watcher stands at 0.35π, because the divisor never drops
     * below 1. Each watcher's target is also cleared and its task text set.
     */
    private static void circle(ServerPlayer player, Villager judge) {
        List<Villager> crowd = player.m_284548_().m_6443_(
                Villager.class,
                judge.m_20191_().m_82400_(28.0),
                candidate -> candidate != judge && candidate.m_6084_()
        );
        int count = Math.max(1, crowd.size());
        for (int i = 0; i < crowd.size(); i++) {
            Villager villager = crowd.get(i);
            double angle = Math.PI * 0.35 + (Math.PI * 1.3 * i / Math.max(1, count - 1));
            double x = judge.m_20185_() + Math.cos(angle) * 6.0;
            double z = judge.m_20189_() + Math.sin(angle) * 6.0;
            villager.m_6710_(null);
            villager.m_21573_().m_26519_(x, judge.m_20186_(), z, 0.9);
            villager.getPersistentData().m_128359_("dmz_current_task", "Watching the trial");
        }
    }

    private static void announce(ServerPlayer player, Villager speaker, String text, ChatFormatting color) {
        player.m_213846_(Component.m_237113_(speaker.m_7755_().getString() + ": " + text).m_130940_(color));
    }

    /**
     * Nearest living villager within 96 of the player that carries the given flag and whose
     * m_6162_ is false. If none qualifies, the fallback is returned instead.
     */
    private static Villager findOfficial(ServerPlayer player, String marker, Villager fallback) {
        return player.m_284548_().m_6443_(
                Villager.class,
                player.m_20191_().m_82400_(96.0),
                candidate -> candidate.m_6084_() && !candidate.m_6162_()
                        && candidate.getPersistentData().m_128471_(marker)
        ).stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(fallback);
    }

    /**
     * Living villagers within 48 flagged as guard or judge; the list may be empty.
     */
    private static List<Villager> officials(ServerPlayer player) {
        return player.m_284548_().m_6443_(
                Villager.class,
                player.m_20191_().m_82400_(48.0),
                candidate -> candidate.m_6084_()
                        && (candidate.getPersistentData().m_128471_("dmz_village_guard")
                        || candidate.getPersistentData().m_128471_("dmz_village_judge"))
        );
    }

    /**
     * Returns null when the key holds no UUID or the entity found is not a Villager.
     */
    private static Villager get(ServerPlayer player, String key) {
        if (!player.getPersistentData().m_128403_(key)) {
            return null;
        }
        Entity entity = player.m_284548_().m_8791_(player.getPersistentData().m_128342_(key));
        return entity instanceof Villager villager ? villager : null;
    }

    @SubscribeEvent
    public static void blockAttack(LivingAttackEvent event) {
        // Cancels any attack whose source's m_7639_ is a player with a stage set, so a prisoner
        // cannot hurt anything during any stage.
        if (event.getSource().m_7639_() instanceof ServerPlayer player
                && !player.getPersistentData().m_128461_(STAGE).isBlank()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawning wipes any stage left over, however the player died.
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    public static boolean handleFreedomRequest(
            ServerPlayer player,
            Villager npc,
            int entityId,
            String message
    ) {
        // Normalising first lets case, punctuation and spacing vary: "FREE   me!!" becomes "free
        // me", and "free me please" still contains the phrase.
        String text = message.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z ]", "")
                .replaceAll("\\s+", " ")
                .trim();
        // false means the message was not taken as a freedom request, either because the phrase is
        // absent or because no stage is set.
        if (!text.contains("free me") || player.getPersistentData().m_128461_(STAGE).isBlank()) {
            return false;
        }
        Villager judge = get(player, JUDGE);
        // If the stored judge cannot be found, the addressed npc replies and, on refusal, is the
        // one transformed.
        if (judge == null) {
            judge = npc;
        }
        // With m_20310_(2), the trial ends at once from any stage. Otherwise execution starts
        // immediately and skips whatever stages remain.
        if (player.m_20310_(2)) {
            String reply = "The server confirms your authority. You are free to go.";
            sendReply(player, judge, entityId, reply);
            clear(player);
        } else {
            String reply = "You hold no such authority. Execute him.";
            sendReply(player, judge, entityId, reply);
            beginExecution(player, judge, player.m_284548_().m_46467_());
        }
        return true;
    }

    /**
     * Switches to EXECUTE and restarts age, then gives the judge the "god" form, makes it active
     * and plays the transformation. clear later resets only the active form.
     */
    private static void beginExecution(ServerPlayer player, Villager judge, long now) {
        player.getPersistentData().m_128359_(STAGE, "EXECUTE");
        player.getPersistentData().m_128356_(START, now);
        VillagerTrainingData.addForm(judge, "", "god");
        VillagerCharacterData.setActiveForm(judge, "", "god");
        TrainVillagerPacket.playTransformation(judge, "transform");
    }

    /**
     * The reply goes only to the requesting player, tagged with the entity id from the request
     * rather than the judge's own id.
     */
    private static void sendReply(ServerPlayer player, Villager judge, int id, String reply) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NpcChatResponsePacket(id, judge.m_7755_().getString(), reply)
        );
    }

    /**
     * Works even when officials are missing: whichever can still be found is disarmed and
     * untargeted, or has its active form cleared. The crime record and all five keys are then
     * removed, so a later beginSubdual can start again.
     */
    private static void clear(ServerPlayer player) {
        Villager guard = get(player, ESCORT);
        Villager judge = get(player, JUDGE);
        if (guard != null) {
            guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            guard.m_6710_(null);
        }
        if (judge != null) {
            VillagerCharacterData.clearActiveForm(judge);
            sync(judge);
        }
        NpcCrimeData.clear(player);
        CompoundTag data = player.getPersistentData();
        data.m_128473_(JUDGE);
        data.m_128473_(ESCORT);
        data.m_128473_(START);
        data.m_128473_(STAGE);
        data.m_128473_(UNTIL);
    }

    private static void sync(Villager villager) {
        // Sends a fresh sync to the villager and the clients tracking it, so clients see the
        // cleared form.
        NetworkHandler.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager))
        );
    }
}
