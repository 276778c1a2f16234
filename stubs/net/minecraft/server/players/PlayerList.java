// Stand-in for Minecraft's PlayerList, not the real one.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The online players; the stand-in server adds a player here when it logs in. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }
}
