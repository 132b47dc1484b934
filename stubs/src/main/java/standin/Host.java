// Stand-in only: the host driver — loads the mod the way Forge does and plays the parts of the game a
// run needs (server world, ticks, network delivery, client mirror, a player's hands), and records what
// was registered and what reached the players. Screens are driven through standin.ClientInput.
package standin;

import com.dragonminez.StandInDMZ;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.*;
import net.minecraftforge.event.entity.player.*;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.*;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.*;

public final class Host {
    // The mod is constructed and its subscribers put on the buses once per JVM: its classes keep static
    // state (the channel with its ids, registry objects) that a second construction would register again.
    // A later start() keeps those and makes the rest fresh: registries refilled, client, channel queues,
    // world, lifecycle events fired again. Entity ids and UUIDs keep counting, so the mod's static maps
    // from an earlier world never alias an entity of this one.
    private static final List<String> MODS = new ArrayList<>(), SUBSCRIBED = new ArrayList<>();

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.m_129783_();
    /** The client's player on the server (the first player spawned); null before. */
    public ServerPlayer local;
    /** Records: mod ids, subscriber classes ("Class on BUS"), key mappings, creative tab → item ids, entity type → renderer class. */
    public final List<String> mods, subscribed, keyMappings = new ArrayList<>();
    public final Map<String, List<String>> creativeTabs = new LinkedHashMap<>();
    public final Map<String, String> renderers = new LinkedHashMap<>();

    private Host() {
        Minecraft.m_91087_().standInReset();
        for (IForgeRegistry<?> r : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.BLOCK_ENTITY_TYPES)) r.clear();
        Items.bootstrap();
        StandInDMZ.load();
        if (MODS.isEmpty()) loadMods();
        mods = List.copyOf(MODS);
        subscribed = List.copyOf(SUBSCRIBED);
        DeferredRegister.fillAttached(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.BLOCK_ENTITY_TYPES);
        for (SimpleChannel c : NetworkRegistry.CHANNELS) c.reset();
        ClientInput.serverChat = this::serverChat;
        fireLifecycle();
    }

    /** A fresh world with the mod loaded. */
    public static Host start() { return new Host(); }

    private static void loadMods() {
        Set<String> modClasses = new TreeSet<>(), subscriberClasses = new TreeSet<>();
        for (Path root : roots()) scan(root, modClasses, subscriberClasses);
        try {
            for (String name : modClasses) {
                Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                if (!c.isAnnotationPresent(Mod.class)) continue;
                c.getConstructor().newInstance();
                MODS.add(c.getAnnotation(Mod.class).value());
            }
            if (MODS.isEmpty()) throw new IllegalStateException("no @Mod class found in " + roots());
            for (String name : subscriberClasses) {
                Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (s == null || !s.modid().isEmpty() && !MODS.contains(s.modid())) continue;
                // The stand-in is a client with its integrated server, so CLIENT subscribers load too.
                boolean mod = s.bus() == Mod.EventBusSubscriber.Bus.MOD;
                (mod ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(c);
                SUBSCRIBED.add(c.getName().substring(c.getPackageName().length() + 1) + " on " + s.bus());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("loading the mod failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The class path's folders, and the folder holding the stand-in (and, in this build, the mod). */
    private static Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            if (!e.isEmpty() && Files.isDirectory(Path.of(e))) roots.add(Path.of(e).toAbsolutePath());
        try {
            roots.add(Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath());
        } catch (Exception ignored) {
        }
        return roots;
    }

    /** Finds classes whose bytecode names the @Mod / @Mod.EventBusSubscriber annotations, as Forge's scan does. */
    private static void scan(Path root, Set<String> modClasses, Set<String> subscriberClasses) {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String code = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                String rel = root.relativize(f).toString().replace('\\', '/');
                String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                if (code.contains("Lnet/minecraftforge/fml/common/Mod;")) modClasses.add(name);
                if (code.contains("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) subscriberClasses.add(name);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot scan " + root, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void fireLifecycle() {
        try {
            for (Field f : CreativeModeTabs.class.getFields()) {
                ResourceKey<CreativeModeTab> tab = (ResourceKey<CreativeModeTab>) f.get(null);
                BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(tab);
                FMLJavaModLoadingContext.get().getModEventBus().post(e);
                List<String> ids = new ArrayList<>();
                for (Item item : e.entries) ids.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
                creativeTabs.put(tab.location().toString(), ids);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(keys);
        keys.mappings.forEach(k -> keyMappings.add(k.toString()));
        EntityRenderersEvent.RegisterRenderers r = new EntityRenderersEvent.RegisterRenderers();
        FMLJavaModLoadingContext.get().getModEventBus().post(r);
        r.renderers.forEach((type, p) -> renderers.put(type.toString(), p.create(new EntityRendererProvider.Context()).getClass().getSimpleName()));
    }

    /** The mod's channels, in creation order (NetworkHandler.CHANNEL first). */
    public List<SimpleChannel> channels() { return NetworkRegistry.CHANNELS; }

    /** Message classes registered on the first channel, by id. */
    public List<String> channelMessages() { return channels().get(0).messages().stream().map(Class::getSimpleName).toList(); }

    /** Messages refused on arrival (a PLAY_TO_CLIENT message sent to the server). */
    public List<String> refused() {
        List<String> out = new ArrayList<>();
        for (SimpleChannel c : channels()) out.addAll(c.refused);
        return out;
    }

    /** Every message handled since start (the decoded copies), in order. */
    public List<Object> handled() {
        List<Object> out = new ArrayList<>();
        for (SimpleChannel c : channels()) out.addAll(c.handled);
        return out;
    }

    // ---- world building (each spawn posts EntityJoinLevelEvent through addFreshEntity)

    public Villager spawnVillager(double x, double y, double z) { return add(EntityType.f_20492_.m_20615_(level), x, y, z); }

    public Villager spawnBaby(double x, double y, double z) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        v.m_6863_(true);
        return add(v, x, y, z);
    }

    public Monster spawnMonster(double x, double y, double z) { return add(EntityType.f_20501_.m_20615_(level), x, y, z); }

    /** A player (human, male) with DMZ stats; the first one is the client's. */
    public ServerPlayer spawnPlayer(String name, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(id, name));
        p.attachCapability(StatsCapability.INSTANCE, new StatsData("human", "male"));
        add(p, x, y, z);
        if (local == null) {
            local = p;
            for (SimpleChannel c : channels()) c.client = p;
        }
        return p;
    }

    /** The player's DMZ stats (race, gender, training points). */
    public static StatsData stats(Player player) { return player.getCapability(StatsCapability.INSTANCE).orElse(null); }

    public void addVillage(BlockPos center, int radius) { level.standInAddVillage(center, radius); }

    private <T extends Entity> T add(T e, double x, double y, double z) {
        e.m_6034_(x, y, z);
        level.m_7967_(e);
        return e;
    }

    // ---- time

    /**
     * One tick: server-bound messages, server tasks, LevelTickEvent START, the level (entities, block
     * entity tickers), LevelTickEvent END, PlayerTickEvent END per player; then the client: its level
     * mirrors the server's (StartTracking for each entity it sees anew), client-bound messages arrive (after the mirror, so the entities they name
     * exist on the client, as vanilla's spawn packets come first), client tick.
     */
    public void tick() {
        for (SimpleChannel c : channels()) c.deliver(NetworkDirection.PLAY_TO_SERVER);
        server.standInRunTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
        level.standInTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        // Only END is posted; Forge posts a START PlayerTickEvent before each player's tick as
        // well.
        for (ServerPlayer p : level.m_6907_()) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        if (local != null) {
            Set<Integer> known = new HashSet<>();
            if (Minecraft.m_91087_().f_91073_ != null) Minecraft.m_91087_().f_91073_.standInEntities().forEach(e -> known.add(e.m_19879_()));
            Minecraft.m_91087_().standInMirror(level, local);
            // The client starts tracking each entity it sees for the first time.
            for (Entity e : level.standInEntities())
                if (!known.contains(e.m_19879_())) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(local, e));
        }
        for (SimpleChannel c : channels()) c.deliver(NetworkDirection.PLAY_TO_CLIENT);
        Minecraft.m_91087_().standInTick();
    }

    /** Game seconds as fast as the machine goes (20 ticks each). */
    public void tickSeconds(double seconds) { for (long n = Math.round(seconds * 20); n > 0; n--) tick(); }

    /**
     * Ticks at the game's own pace (a tick per 50 ms of wall-clock time) until done is true, at most
     * maxSeconds: the mod's timers and off-thread replies run on wall-clock time. True when done.
     */
    public boolean tickUntil(BooleanSupplier done, double maxSeconds) {
        long end = System.nanoTime() + (long) (maxSeconds * 1e9);
        while (true) {
            tick();
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            LockSupport.parkNanos(50_000_000L);
        }
    }

    // ---- the local player's hands (screens: ClientInput)

    /**
     * Right-click on an entity: PlayerInteractEvent.EntityInteract on the client with the client copies,
     * unless canceled then on the server.
     * False when canceled on either side. The client must have seen the entity (tick first).
     */
    public boolean rightClick(Entity target) {
        Minecraft mc = Minecraft.m_91087_();
        Entity copy = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(target.m_19879_());
        if (copy == null || mc.f_91074_ == null) throw new IllegalStateException("the client has no copy of " + target + " yet: tick first");
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(mc.f_91074_, InteractionHand.MAIN_HAND, copy))) return false;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(local, InteractionHand.MAIN_HAND, target))) return false;
        return true;
    }

    /** Types the line in the client's chat box and sends it (ClientChatEvent, then ServerChatEvent). */
    public void chat(String text) { ClientInput.chat(text); }

    /** The server's part of a chat line: ServerChatEvent, then, unless canceled, the line reaches every player. */
    private void serverChat(String text) {
        ServerChatEvent e = new ServerChatEvent(local, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        Component line = Component.m_237113_("<" + local.m_7755_().getString() + "> " + e.getMessage().getString());
        for (ServerPlayer p : level.m_6907_()) p.m_213846_(line);
    }

    /** The player hits the target (a player-attack damage source); true when damage was dealt. */
    public boolean attack(Player player, LivingEntity target, float amount) {
        return target.m_6469_(level.m_269111_().m_269075_(player), amount);
    }

    /** Brings the player back at full health and posts PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        // The same player object comes back and no PlayerEvent.Clone is posted; vanilla makes a
        // new ServerPlayer, and Forge posts Clone for it first.
        player.standInRespawn();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** Chat and overlay lines that reached the player (overlay ones prefixed "[overlay] "). */
    public static List<String> received(ServerPlayer player) { return player.received; }
}
