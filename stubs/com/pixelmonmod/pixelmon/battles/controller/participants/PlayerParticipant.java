// Stand-in for Pixelmon's PlayerParticipant, not the real one: the player fights with the first able Pokemon of the party.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerParticipant extends BattleParticipant {
    private final ServerPlayer player;

    public PlayerParticipant(ServerPlayer player) {
        this.player = player;
        this.active = new PixelmonWrapper(this, StorageProxy.getPartyNow(player).getFirstAblePokemon());
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    @Override
    public Entity getEntity() {
        return player;
    }
}
