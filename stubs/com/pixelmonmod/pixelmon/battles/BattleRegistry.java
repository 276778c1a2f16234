// Stand-in for Pixelmon's BattleRegistry, not the real one: the battles in progress.
package com.pixelmonmod.pixelmon.battles;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.entity.Entity;

public final class BattleRegistry {
    private static final List<BattleController> BATTLES = new ArrayList<>();

    /** Posts BattleStartedEvent.Pre; false when a listener cancels it. */
    public static boolean performPreBattleChecksAndEvents(BattleController battle, BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        // Only posts the event; Pixelmon's version also runs its own pre-battle checks.
        return !Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Pre(battle, teamOne, teamTwo)).isCanceled();
    }

    public static void registerBattle(BattleController battle) {
        BATTLES.add(battle);
    }

    public static void endBattle(BattleController battle) {
        if (BATTLES.remove(battle)) {
            Pixelmon.EVENT_BUS.post(new BattleEndEvent(battle));
        }
    }

    public static BattleController getBattle(Entity entity) {
        return BATTLES.stream()
                .filter(battle -> Stream.concat(Stream.of(battle.teamOne), Stream.of(battle.teamTwo)).anyMatch(side -> side.getEntity() == entity))
                .findFirst().orElse(null);
    }
}
