// Stand-in for Pixelmon's Species, not the real one.
package com.pixelmonmod.pixelmon.api.pokemon.species;

public record Species(int dex, String name) {
}
