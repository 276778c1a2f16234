// Stand-in for Pixelmon's BattleEndEvent, not the real one.
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.neoforged.bus.api.Event;

public class BattleEndEvent extends Event {
    private final BattleController battle;

    public BattleEndEvent(BattleController battle) {
        this.battle = battle;
    }

    public BattleController getBattleController() {
        return battle;
    }
}
