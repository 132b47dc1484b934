// Stand-in for Forge 1.20.1's SimpleChannel (host not available here). Every message is encoded to a FriendlyByteBuf when
// sent (its id first, as a varint) and queued; the host delivers the queues each tick (deliver):
// the id is read back, the message decoded and handled. Server-bound messages come from the
// local player; client-bound ones go only to it (PacketTarget.reaches).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.*;
import java.util.function.*;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.*;

public class SimpleChannel {
    private record Codec<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Integer, Codec<?>> byId = new LinkedHashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final List<FriendlyByteBuf> toServer = new ArrayList<>(), toClient = new ArrayList<>();
    /** Stand-in only: the local client's player, set by the host. */
    public ServerPlayer client;
    /** Stand-in only: messages refused (wrong side, undecodable), and every message handled (decoded copies), in order. */
    public final List<String> refused = new ArrayList<>();
    public final List<Object> handled = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (byId.containsKey(id) || byType.containsKey(type)) throw new IllegalArgumentException(name + ": " + type.getName() + " or id " + id + " registered twice");
        Codec<M> codec = new Codec<>(id, type, encoder, decoder, handler, direction);
        byId.put(id, codec);
        byType.put(type, codec);
    }

    /** Stand-in only: the registered message classes, by id. */
    public List<Class<?>> messages() { return byId.values().stream().<Class<?>>map(Codec::type).toList(); }

    public <M> void sendToServer(M message) { toServer.add(encode(message)); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        FriendlyByteBuf buf = encode(message);
        if (client != null && target.reaches(client)) toClient.add(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The id goes out as a varint here; Forge writes it as one unsigned byte, so only ids 0 to
        // 255 fit there.
        buf.m_130130_(codec.id());
        codec.encoder().accept(message, buf);
        return buf;
    }

    /** Stand-in only: delivers what is queued for that side (messages sent meanwhile wait for the next call). */
    public void deliver(NetworkDirection side) {
        List<FriendlyByteBuf> queue = side == NetworkDirection.PLAY_TO_SERVER ? toServer : toClient;
        List<FriendlyByteBuf> batch = List.copyOf(queue);
        queue.clear();
        for (FriendlyByteBuf buf : batch) receive(side, buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(NetworkDirection side, FriendlyByteBuf buf) {
        Codec<M> codec = (Codec<M>) byId.get(buf.m_130242_());
        if (codec.direction().isPresent() && codec.direction().get() != side) {
            refused.add(codec.type().getSimpleName() + " on " + side);
            return;
        }
        M message;
        try {
            message = codec.decoder().apply(buf);
        } catch (RuntimeException e) { // vanilla drops the connection; here the message is dropped
            refused.add(codec.type().getSimpleName() + " undecodable: " + e.getMessage());
            return;
        }
        handled.add(message);
        NetworkEvent.Context context = new NetworkEvent.Context(side == NetworkDirection.PLAY_TO_SERVER ? client : null);
        codec.handler().accept(message, () -> context);
    }

    /** Stand-in only: drops queued messages and records, for a fresh world. */
    public void reset() {
        toServer.clear();
        toClient.clear();
        refused.clear();
        handled.clear();
        client = null;
    }
}
