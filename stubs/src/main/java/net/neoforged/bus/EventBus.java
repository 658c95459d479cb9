// Stand-in for NeoForge's event bus implementation.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Object> consumer;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<?> consumer) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.consumer = (Consumer<Object>) consumer;
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Keeps no event type. NeoForge's bus works out the type from the consumer's generic
        // parameter when the listener is added. This stub instead learns it in post: it tries each
        // new event class on the consumer and caches whether the consumer's cast failed.
        listeners.add(new Listener(EventPriority.NORMAL, false, null, listener));
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(EventPriority.NORMAL, false, eventType, listener));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(priority, receiveCanceled, eventType, listener));
    }

    /** Adds one {@code @SubscribeEvent} method (static when {@code owner} is null). */
    public void addMethod(Object owner, Method method, SubscribeEvent annotation) {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("@SubscribeEvent method must take one Event: " + method);
        }
        method.setAccessible(true);
        Consumer<Object> call = event -> {
            try {
                method.invoke(owner, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException r) throw r;
                if (cause instanceof Error err) throw err;
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        listeners.add(new Listener(annotation.priority(), annotation.receiveCanceled(), params[0], call));
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
        Class<?> eventClass = event.getClass();
        for (Listener listener : ordered) {
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            if (listener.type != null) {
                if (listener.type.isInstance(event)) listener.consumer.accept(event);
                continue;
            }
            Boolean known = listener.accepts.get(eventClass);
            if (known == Boolean.FALSE) continue;
            if (known == Boolean.TRUE) {
                listener.consumer.accept(event);
                continue;
            }
            try {
                listener.consumer.accept(event);
                listener.accepts.put(eventClass, true);
            } catch (ClassCastException e) {
                // A lambda's parameter cast fails in its own hidden frame, so the top frame is this method.
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length > 0 && trace[0].getClassName().equals(EventBus.class.getName())) {
                    listener.accepts.put(eventClass, false);
                } else {
                    listener.accepts.put(eventClass, true);
                    throw e;
                }
            }
        }
        return event;
    }

    @Override
    public String toString() { return "EventBus[" + name + ", " + listeners.size() + " listeners]"; }
}
