// Stand-in for Minecraft's MinecraftServer, not the real one: two levels, a player list, commands and a task queue.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer() {
        // Only the overworld and the nether exist here, so getLevel gives null for the end, which
        // the real server loads too.
        for (String id : new String[]{"minecraft:overworld", "minecraft:the_nether"}) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: permission level 4 at the overworld's spawn. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        var spawn = overworld.getSharedSpawnPos();
        return new CommandSourceStack(this, overworld, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), "Server", 4, null, false);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the tick event, then the tasks queued before it. */
    public void tick() {
        // Only the Post event is posted. The real server also posts ServerTickEvent.Pre before
        // each tick's work.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (int count = tasks.size(); count > 0; count--) {
            tasks.poll().run();
        }
    }
}
