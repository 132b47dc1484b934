// Stand-in for Forge 1.20.1's event bus (host not available here); a class here, an interface in Forge.
// register(Class) subscribes its static @SubscribeEvent methods, register(object) its instance ones;
// each listener gets the events of its parameter type and subclasses, in registration order; a
// canceled event reaches no further listener.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;

public class IEventBus {
    private final List<Map.Entry<Class<?>, Consumer<Event>>> listeners = new ArrayList<>();

    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Method[] methods = type.getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method m : methods) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics
                    || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            Object self = statics ? null : target;
            listeners.add(Map.entry(m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(self, e);
                } catch (InvocationTargetException x) {
                    if (x.getCause() instanceof RuntimeException r) throw r;
                    if (x.getCause() instanceof Error r) throw r;
                    throw new RuntimeException(x.getCause());
                } catch (IllegalAccessException x) {
                    throw new RuntimeException(x);
                }
            }));
        }
    }

    /** True when the event ends canceled. */
    public boolean post(Event event) {
        for (Map.Entry<Class<?>, Consumer<Event>> l : List.copyOf(listeners)) {
            // Skips every later listener, unlike Forge, where receiveCanceled listeners still run.
            if (event.isCanceled()) break;
            if (l.getKey().isInstance(event)) l.getValue().accept(event);
        }
        return event.isCanceled();
    }
}
