// Stand-in for Pixelmon's BattleController, not the real one: two teams, no turns.
package com.pixelmonmod.pixelmon.battles.controller;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

import net.minecraft.core.RegistryAccess;

public class BattleController {
    public final BattleParticipant[] teamOne;
    public final BattleParticipant[] teamTwo;

    public BattleController(BattleParticipant[] teamOne, BattleParticipant[] teamTwo, RegistryAccess registryAccess) {
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
    }

    public void endBattle(BattleEndCause cause) {
        BattleRegistry.endBattle(this);
    }

    public void sendHealPacket(PixelmonWrapper healed) {
        // The stand-in has no client to tell.
    }
}
