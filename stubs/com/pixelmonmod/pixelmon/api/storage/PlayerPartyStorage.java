// Stand-in for Pixelmon's PlayerPartyStorage, not the real one.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public class PlayerPartyStorage {
    private final List<Pokemon> pokemon = new ArrayList<>();

    public void add(Pokemon added) {
        // Unlimited here; Pixelmon parties hold six.
        pokemon.add(added);
    }

    public Pokemon getFirstAblePokemon() {
        return pokemon.stream().filter(member -> member.getHealth() > 0).findFirst().orElse(null);
    }
}
