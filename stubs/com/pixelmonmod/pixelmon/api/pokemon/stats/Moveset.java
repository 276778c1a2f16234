// Stand-in for Pixelmon's Moveset, not the real one.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;

import java.util.ArrayList;
import java.util.List;

public class Moveset {
    private final List<ImmutableAttack> attacks = new ArrayList<>();

    public void clear() {
        attacks.clear();
    }

    public void addImmutable(ImmutableAttack... added) {
        attacks.addAll(List.of(added));
    }

    public void healAllPP() {
        // The stand-in's moves have no PP to restore.
    }
}
