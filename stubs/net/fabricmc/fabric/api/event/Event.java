// Host stand-in (Fabric API): an event keeps its listeners; the host fires it by calling each one.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners, in registration order, for the host to call. */
    public List<T> listeners() {
        return listeners;
    }
}
