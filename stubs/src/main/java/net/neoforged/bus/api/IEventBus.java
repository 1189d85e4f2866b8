// Stand-in for NeoForge's IEventBus and its bus: each posted event reaches the listeners for its type.
package net.neoforged.bus.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);

    /** Registers the static {@link SubscribeEvent} methods of a class. */
    void register(Class<?> target);

    void post(Object event);

    class Bus implements IEventBus {
        private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> void addListener(Consumer<T> listener) {
            // Stored untyped, so every listener sees every event, while NeoForge works out each
            // listener's event type when it is added.
            listeners.add((Consumer<Object>) listener);
        }

        @Override
        public void register(Class<?> target) {
            for (Method method : target.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
                method.setAccessible(true);
                listeners.add(event -> {
                    try {
                        if (method.getParameterTypes()[0].isInstance(event)) method.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }

        @Override
        public void post(Object event) {
            // Calls listeners in the order they were added, with no priorities or cancellation as
            // in NeoForge.
            for (Consumer<Object> listener : listeners) {
                try {
                    listener.accept(event);
                } catch (ClassCastException e) {
                    // A lambda takes only its own event type: its cast fails right above this frame.
                    if (!e.getStackTrace()[0].getClassName().equals(Bus.class.getName())) throw e;
                }
            }
        }
    }
}
