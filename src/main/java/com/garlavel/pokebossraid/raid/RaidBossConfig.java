package com.garlavel.pokebossraid.raid;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One boss from its data file; rewardsByRank keys are rank names normalized like boss keys.
 */
public record RaidBossConfig(
        String key,
        String displayName,
        String species,
        int level,
        String form,
        String palette,
        float scale,
        List<String> moves,
        boolean bossCanMove,
        long hp,
        long shieldHp,
        int durationSeconds,
        int maxPlayers,
        boolean locationHide,
        List<String> spawnCommands,
        List<String> dieCommands,
        List<String> timeoutCommands,
        Map<String, List<RewardCommand>> rewardsByRank) {
    /**
     * Null lists and maps become empty and others are copied unmodifiable, as in RaidSpawnGroup.
     */
    public RaidBossConfig {
        moves = moves == null ? List.of() : List.copyOf(moves);
        spawnCommands = spawnCommands == null ? List.of() : List.copyOf(spawnCommands);
        dieCommands = dieCommands == null ? List.of() : List.copyOf(dieCommands);
        timeoutCommands = timeoutCommands == null ? List.of() : List.copyOf(timeoutCommands);
        // Map.copyOf keeps no iteration order, so the sorted order of the loaded rewards map is
        // not kept.
        rewardsByRank = rewardsByRank == null ? Map.of() : Map.copyOf(rewardsByRank);
    }

    /**
     * Boss keys are matched trimmed and in lower case; null becomes "".
     */
    public static String normalizeKey(String key) {
        // " Tank " and "TANK" both become "tank".
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * chance is a percentage from 0 to 100.
     */
    public record RewardCommand(double chance, List<String> commands) {
        public RewardCommand {
            // chance is stored as read and is not clamped to 0..100 here.
            commands = commands == null ? List.of() : List.copyOf(commands);
        }
    }
}
