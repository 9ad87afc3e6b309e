// Host stand-in (Minecraft): an entity with the state the renderers copy; no physics, the host
// and tests set what it is doing.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    public int tickCount;
    public double y;
    public double yo;
    public float yBodyRot;
    public boolean onGround = true;
    public boolean inWater;
    public boolean invisible;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getY() {
        return y;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean onClimbable() {
        return false;
    }

    /** One game tick: the last position moves up to the current one. */
    public void tick() {
        tickCount++;
        yo = y;
    }
}
