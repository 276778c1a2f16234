// Stand-in for Minecraft's CommandSourceStack, not the real one.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final String name;
    private final int permission;
    private final ServerPlayer player;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, String name, int permission,
                              ServerPlayer player, boolean silent) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.name = name;
        this.permission = permission;
        this.player = player;
        this.silent = silent;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public void sendSystemMessage(Component message) {
        if (!silent) {
            System.out.println("[" + name + "] " + message.getString());
        }
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public String getTextName() {
        return name;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, level, position, name, permission, player, true);
    }

    public CommandSourceStack withPermission(int permission) {
        return new CommandSourceStack(server, level, position, name, permission, player, silent);
    }
}
