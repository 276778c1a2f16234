// Stand-in for Pixelmon's BattleStartedEvent, not the real one.
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BattleStartedEvent extends Event {
    private final BattleController battle;
    private final BattleParticipant[] teamOne;
    private final BattleParticipant[] teamTwo;

    protected BattleStartedEvent(BattleController battle, BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        this.battle = battle;
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
    }

    public BattleParticipant[] getTeamOne() {
        return teamOne;
    }

    public BattleParticipant[] getTeamTwo() {
        return teamTwo;
    }

    public static class Pre extends BattleStartedEvent implements ICancellableEvent {
        public Pre(BattleController battle, BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
            super(battle, teamOne, teamTwo);
        }
    }
}
