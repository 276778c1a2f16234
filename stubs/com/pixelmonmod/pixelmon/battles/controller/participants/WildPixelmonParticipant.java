// Stand-in for Pixelmon's WildPixelmonParticipant, not the real one.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.Entity;

public class WildPixelmonParticipant extends BattleParticipant {
    private final PixelmonEntity entity;

    public WildPixelmonParticipant(boolean isAI, PixelmonEntity[] entities) {
        // Uses only the first entity; Pixelmon's keeps every one.
        this.entity = entities[0];
        this.active = new PixelmonWrapper(this, entity.getPokemon());
    }

    @Override
    public Entity getEntity() {
        return entity;
    }
}
