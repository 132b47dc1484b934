// Stand-in for Minecraft 1.20.1's MinecraftServer (host not available here): one level and a task queue.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld = new ServerLevel(this);

    /** Queues work, from any thread, for the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    public ServerLevel m_129783_() { return overworld; }

    /** Stand-in only: runs the work queued before this call (work queued meanwhile waits for the next tick). */
    public void standInRunTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task != null) task.run();
        }
    }
}
