// Stand-in for Pixelmon's PixelmonWrapper, not the real one: a Pokemon as it stands in a battle.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

public class PixelmonWrapper {
    private final BattleParticipant participant;
    private final Pokemon pokemon;

    public PixelmonWrapper(BattleParticipant participant, Pokemon pokemon) {
        this.participant = participant;
        this.pokemon = pokemon;
    }

    public Pokemon getOriginalPokemon() {
        return pokemon;
    }

    public PixelmonEntity getEntity() {
        return pokemon.getPixelmonEntity().orElse(null);
    }

    public BattleParticipant getParticipant() {
        return participant;
    }

    public int getHealth() {
        return pokemon.getHealth();
    }

    public void setHealth(int health) {
        pokemon.setHealth(health);
    }

    public int getMaxHealth() {
        return pokemon.getMaxHealth();
    }
}
