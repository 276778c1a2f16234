// Stand-in for Pixelmon's BattleParticipant, not the real one: one side of a battle with its active Pokemon.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import net.minecraft.world.entity.Entity;

public abstract class BattleParticipant {
    public PixelmonWrapper active;

    public abstract Entity getEntity();
}
