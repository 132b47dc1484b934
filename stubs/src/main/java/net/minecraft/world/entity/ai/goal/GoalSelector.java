// Stand-in for Minecraft 1.20.1's GoalSelector: each tick stops goals that cannot go on, starts usable
// goals whose flags are free (or held by a running goal of lower priority), then ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void stop() {
            if (running) goal.m_8041_();
            running = false;
        }
    }

    public void m_25352_(int priority, Goal goal) {
        int i = 0;
        while (i < goals.size() && goals.get(i).priority <= priority) i++;
        goals.add(i, new Entry(priority, goal));
    }

    public void m_25373_() {
        List<Entry> snapshot = new ArrayList<>(goals);
        for (Entry e : snapshot) if (e.running && !e.goal.m_8045_()) e.stop();
        for (Entry e : snapshot) {
            if (e.running || !e.goal.m_8036_()) continue;
            List<Entry> conflicts = new ArrayList<>();
            boolean blocked = false;
            for (Entry o : snapshot) {
                if (!o.running || Collections.disjoint(o.goal.m_7684_(), e.goal.m_7684_())) continue;
                if (o.priority <= e.priority || !o.goal.m_6767_()) blocked = true;
                conflicts.add(o);
            }
            if (blocked) continue;
            conflicts.forEach(Entry::stop);
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : snapshot) if (e.running) e.goal.m_8037_();
    }
}
