// Host stand-in (Minecraft): the client's world: the entities it knows, by id.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class ClientLevel {
    private final Map<Integer, Entity> entities = new ConcurrentSkipListMap<>();

    public @Nullable Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    /**
     * Gives a live Collection ordered by entity id, whereas the game's method returns an Iterable
     * over its entity storage.
     */
    public Collection<Entity> entitiesForRendering() {
        return entities.values();
    }
}
