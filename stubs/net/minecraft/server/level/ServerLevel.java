// Stand-in for Minecraft's ServerLevel, not the real one.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** A copy of the living entities, so callers may discard while they iterate. */
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(entity -> !entity.isAlive());
        return List.copyOf(entities);
    }

    public BlockPos getSharedSpawnPos() {
        // Fixed at 0, 64, 0 in this stub. The real level returns the spawn stored in its level
        // data.
        return new BlockPos(0, 64, 0);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
