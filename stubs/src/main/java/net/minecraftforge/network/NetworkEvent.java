// Stand-in for Forge 1.20.1's NetworkEvent (host not available here): only its Context. The host is single-threaded, so
// enqueueWork runs the work at once on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The sending player on the server; null on the client. */
        public ServerPlayer getSender() { return sender; }
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
        /**
         * Ignored in this stub; Forge keeps the flag on the context.
         */
        public void setPacketHandled(boolean packetHandled) {}
    }
}
