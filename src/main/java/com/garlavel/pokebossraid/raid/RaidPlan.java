/*
 * One planned raid: start time, group, boss key, spawn point and teleport point.
 */
package com.garlavel.pokebossraid.raid;

import java.time.LocalDateTime;

public record RaidPlan(
        LocalDateTime spawnTime,
        RaidSpawnGroup group,
        String bossKey,
        RaidSpawnGroup.SpawnLocation spawnLocation,
        RaidSpawnGroup.SpawnLocation teleportLocation) {
}
