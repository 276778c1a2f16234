// Stand-in for Pixelmon's PokemonFactory, not the real one.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public final class PokemonFactory {
    public static Pokemon create(Species species) {
        return new Pokemon(species);
    }
}
