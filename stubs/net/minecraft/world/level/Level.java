// Stand-in for Minecraft's Level, not the real one: it keeps its entities in a list.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public abstract class Level {
    protected final List<Entity> entities = new ArrayList<>();

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }
}
