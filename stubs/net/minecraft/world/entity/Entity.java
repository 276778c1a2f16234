// Stand-in for Minecraft's Entity, not the real one.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private final Set<String> tags = new HashSet<>();
    private double x;
    private double y;
    private double z;
    private boolean alive = true;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;

    public Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public void discard() {
        // Only marks the entity dead, and it stays in its level's list until
        // ServerLevel.getAllEntities prunes it. The real method removes it from the world.
        alive = false;
    }

    public boolean isAlive() {
        return alive;
    }

    public Level level() {
        return level;
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
