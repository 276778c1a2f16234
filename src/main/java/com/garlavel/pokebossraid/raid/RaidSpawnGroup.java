/*
 * Holds one raid spawn group: which bosses can appear and how likely each is, where they spawn,
 * where players are teleported, and on which schedules. The compact constructor normalizes every
 * field, so the lists are never null and are unmodifiable copies. The pick methods draw from these
 * lists at random and return null when a list is empty.
 */
package com.garlavel.pokebossraid.raid;

import java.time.LocalTime;
import java.util.List;
import java.util.Random;

public record RaidSpawnGroup(
        String name,
        String world,
        List<WeightedBoss> weightedBosses,
        List<SpawnLocation> spawnLocations,
        List<SpawnLocation> teleportLocations,
        List<SpawnSchedule> spawnSchedules) {
    public RaidSpawnGroup {
        // A null or blank name falls back to "default".
        name = name == null || name.isBlank() ? "default" : name.trim();
        world = world == null ? "" : world.trim();
        // List.copyOf makes an unmodifiable copy and throws if any element is null.
        weightedBosses = weightedBosses == null ? List.of() : List.copyOf(weightedBosses);
        spawnLocations = spawnLocations == null ? List.of() : List.copyOf(spawnLocations);
        teleportLocations = teleportLocations == null ? List.of() : List.copyOf(teleportLocations);
        spawnSchedules = spawnSchedules == null ? List.of() : List.copyOf(spawnSchedules);
    }

    public boolean isValid() {
        return !this.weightedBosses.isEmpty() && !this.spawnSchedules.isEmpty();
    }

    public String pickBossKey(Random random) {
        if (this.weightedBosses.isEmpty()) {
            return null;
        }
        int totalWeight = this.weightedBosses.stream().mapToInt(WeightedBoss::weight).sum();
        // With weights 3 and 1 the total is 4. Rolls 0 to 2 pick the first boss and roll 3 picks
        // the second. A null random always rolls 0.
        int roll = random == null ? 0 : random.nextInt(Math.max(1, totalWeight));
        int cursor = 0;
        for (WeightedBoss weightedBoss : this.weightedBosses) {
            cursor += weightedBoss.weight();
            if (roll < cursor) {
                return weightedBoss.key();
            }
        }
        return this.weightedBosses.getFirst().key();
    }

    public SpawnLocation pickSpawnLocation(Random random) {
        return pick(this.spawnLocations, random);
    }

    public SpawnLocation pickTeleportLocation(Random random) {
        return pick(this.teleportLocations, random);
    }

    private static <T> T pick(List<T> values, Random random) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        // A null random always yields the first element.
        return values.get(random == null ? 0 : random.nextInt(values.size()));
    }

    public record WeightedBoss(String key, int weight) {
        public WeightedBoss {
            key = RaidBossConfig.normalizeKey(key);
            // Weights below 1 are raised to 1, so every listed boss can still be picked.
            weight = Math.max(1, weight);
        }
    }

    public record SpawnLocation(int x, int y, int z, float yaw, float pitch) {
    }

    public record SpawnSchedule(Integer dayOfWeek, LocalTime time) {
    }
}
