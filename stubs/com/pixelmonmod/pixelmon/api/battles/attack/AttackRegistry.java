// Stand-in for Pixelmon's AttackRegistry, not the real one: a few moves by English name.
package com.pixelmonmod.pixelmon.api.battles.attack;

import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;

import java.util.Optional;
import java.util.stream.Stream;

public final class AttackRegistry {
    private static final String[] MOVES = {"Tackle", "Thunderbolt", "Flamethrower", "Surf", "Psychic", "Hyper Beam", "Earthquake", "Ice Beam"};

    public static Optional<ImmutableAttack> getAttackBaseFromEnglishName(String name) {
        // Unlisted moves give empty, unlike Pixelmon.
        return Stream.of(MOVES).filter(move -> move.equalsIgnoreCase(name)).findFirst().map(ImmutableAttack::new);
    }
}
