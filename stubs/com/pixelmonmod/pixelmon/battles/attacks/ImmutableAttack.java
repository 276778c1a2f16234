// Stand-in for Pixelmon's ImmutableAttack, not the real one.
package com.pixelmonmod.pixelmon.battles.attacks;

public record ImmutableAttack(String name) {
}
