// Stand-in for Pixelmon's PixelmonEntity, not the real one.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends Entity {
    public boolean canDespawn = true;
    public boolean canMove = true;
    private final Pokemon pokemon;
    private float scale = 1F;

    public PixelmonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public void setPixelmonScale(float scale) {
        this.scale = scale;
    }
}
