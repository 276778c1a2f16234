// Stand-in for Pixelmon's AttackEvent, not the real one.
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

import net.neoforged.bus.api.Event;

public abstract class AttackEvent extends Event {
    public final PixelmonWrapper user;
    public final PixelmonWrapper target;
    private final BattleController battle;

    protected AttackEvent(BattleController battle, PixelmonWrapper user, PixelmonWrapper target) {
        this.battle = battle;
        this.user = user;
        this.target = target;
    }

    public BattleController getBattleController() {
        return battle;
    }

    /** The damage a hit is about to deal; listeners may change it. */
    public static class Damage extends AttackEvent {
        public double damage;

        public Damage(BattleController battle, PixelmonWrapper user, PixelmonWrapper target, double damage) {
            super(battle, user, target);
            this.damage = damage;
        }
    }
}
