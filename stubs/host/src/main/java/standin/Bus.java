package standin;

import net.jodah.typetools.TypeResolver;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A small working event bus, as the Forge stand-ins' buses use it: {@link #register} finds a
 * subscriber's annotated methods by their event type, {@link #addListener} takes a listener typed
 * by its lambda's argument, and {@link #post} delivers an event to every listener of its type.
 */
public final class Bus {
    private final Class<? extends Annotation> subscribe;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public Bus(Class<? extends Annotation> subscribe) {
        this.subscribe = subscribe;
    }

    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(subscribe) && m.getParameterCount() == 1) {
                listeners.add(new Listener(m.getParameterTypes()[0], event -> {
                    try {
                        m.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()),
                (Consumer<Object>) listener));
    }

    public void post(Object event) {
        for (Listener listener : listeners) {
            if (listener.type.isInstance(event)) {
                listener.action.accept(event);
            }
        }
    }

    private static final class Listener {
        final Class<?> type;
        final Consumer<Object> action;

        Listener(Class<?> type, Consumer<Object> action) {
            this.type = type;
            this.action = action;
        }
    }
}
