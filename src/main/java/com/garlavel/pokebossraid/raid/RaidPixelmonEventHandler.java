/*
 * Subscribes to three Pixelmon battle events on the NeoForge event bus and forwards each one,
 * unchanged, to the matching static handler in RaidService; the handler holds no state of its own.
 */
package com.garlavel.pokebossraid.raid;

import com.pixelmonmod.pixelmon.api.events.battles.AttackEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;

import net.neoforged.bus.api.SubscribeEvent;

/**
 * Hands the Pixelmon battle events to RaidService.
 */
public final class RaidPixelmonEventHandler {
    @SubscribeEvent
    public void onBattleStartedPre(BattleStartedEvent.Pre event) {
        RaidService.handleBattleStartedPre(event);
    }

    @SubscribeEvent
    public void onDamage(AttackEvent.Damage event) {
        RaidService.handleDamage(event);
    }

    @SubscribeEvent
    public void onBattleEnd(BattleEndEvent event) {
        RaidService.handleBattleEnd(event);
    }
}
