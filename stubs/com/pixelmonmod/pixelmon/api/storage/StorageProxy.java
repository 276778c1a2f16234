// Stand-in for Pixelmon's StorageProxy, not the real one: parties kept in memory.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class StorageProxy {
    private static final Map<UUID, PlayerPartyStorage> PARTIES = new HashMap<>();

    public static PlayerPartyStorage getPartyNow(ServerPlayer player) {
        return PARTIES.computeIfAbsent(player.getUUID(), id -> new PlayerPartyStorage());
    }
}
