// Stand-in for Minecraft's ServerPlayer, not the real one.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private final MinecraftServer server;
    private final GameProfile profile;
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level);
        this.server = server;
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[" + profile.getName() + "] " + message.getString());
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relative, float yaw, float pitch) {
        // The relative set, yaw and pitch are ignored, and only the level reference changes. The
        // real method applies the rotation and moves the player into the new level.
        this.level = level;
        teleportTo(x, y, z);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, (ServerLevel) level, position(), profile.getName(), permissionLevel, this, false);
    }
}
