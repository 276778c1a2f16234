// Stand-in for Pixelmon's PixelmonSpecies, not the real one: a small table of species.
package com.pixelmonmod.pixelmon.api.registries;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

import java.util.List;
import java.util.Optional;

public final class PixelmonSpecies {
    /**
     * Only six species; Pixelmon knows far more.
     */
    private static final List<Species> SPECIES = List.of(new Species(1, "Bulbasaur"), new Species(4, "Charmander"),
            new Species(7, "Squirtle"), new Species(25, "Pikachu"), new Species(150, "Mewtwo"), new Species(384, "Rayquaza"));

    public static Optional<Species> fromNameOrDex(String nameOrDex) {
        return SPECIES.stream()
                .filter(species -> species.name().equalsIgnoreCase(nameOrDex) || String.valueOf(species.dex()).equals(nameOrDex))
                .findFirst();
    }
}
