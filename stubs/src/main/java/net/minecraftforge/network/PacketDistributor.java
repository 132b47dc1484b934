// Stand-in for Forge 1.20.1's PacketDistributor (host not available here). The stand-in has one client, so a target is a
// test of whether it reaches the local player: tracking means the same level within 128 blocks.
package net.minecraftforge.network;

import java.util.function.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((p, c) -> p == c);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((e, c) -> e != c && near(e, c));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((e, c) -> e == c || near(e, c));

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }

    private static boolean near(Entity e, ServerPlayer c) { return e.m_9236_() == c.m_9236_() && e.m_20280_(c) <= 128 * 128; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(c -> reaches.test(input.get(), c)); }

    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        private PacketTarget(Predicate<ServerPlayer> reaches) { this.reaches = reaches; }

        /** Stand-in only: whether the message reaches this (the local) player. */
        public boolean reaches(ServerPlayer player) { return reaches.test(player); }
    }
}
