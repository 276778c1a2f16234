/*
 * Builds the raid spawn groups and boss definitions from YAML, then answers which boss to use and
 * when the next raid starts. reload parses into local collections and assigns both fields only at
 * the end, after all reading is done. nextPlan scans the schedules of the valid groups for the
 * soonest start, then asks the winning group for a boss key and locations, using the shared
 * Random. Untyped YAML values go through small helpers that fall back to defaults on a missing or
 * wrongly typed value.
 */
package com.garlavel.pokebossraid.raid;

import com.garlavel.pokebossraid.config.ModConfigService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * Loads the spawn groups from spawn.yml and one boss a file from data/*.yml, the file name without
 * .yml being the boss key.
 */
public final class RaidDataRepository {
    /**
     * Reserved key: getBossKeys appends it, and resolveBoss treats it as "any loaded boss".
     */
    private static final String RANDOM_KEY = "random";

    private final Path configRoot;
    private final Logger logger;
    private final Random random = new Random();
    /**
     * Both fields are replaced as a whole by reload and are never changed in place.
     */
    private List<RaidSpawnGroup> groups = List.of();
    private Map<String, RaidBossConfig> bosses = Map.of();

    public RaidDataRepository(Path configRoot, Logger logger) {
        this.configRoot = configRoot;
        this.logger = logger;
    }

    /**
     * A group or boss file that cannot be read is logged and skipped.
     */
    public void reload() {
        List<RaidSpawnGroup> loadedGroups = new ArrayList<>();
        // A missing spawn.yml or a groups entry that is not a map gives an empty map, so no groups
        // are loaded.
        map(ModConfigService.readYaml(configRoot.resolve("spawn.yml"), logger).get("groups")).forEach((name, value) -> {
            try {
                // Per-group try: a bad day name or time makes DayOfWeek.valueOf or LocalTime.parse
                // throw, which skips only that group.
                loadedGroups.add(group(String.valueOf(name), map(value)));
            } catch (Exception ex) {
                logger.error("Skipping raid group {} in spawn.yml", name, ex);
            }
        });
        // A TreeMap, so boss keys come out sorted, which is the order getBossKeys returns.
        Map<String, RaidBossConfig> loadedBosses = new TreeMap<>();
        try (Stream<Path> files = Files.list(configRoot.resolve("data"))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".yml")).toList()) {
                String fileName = file.getFileName().toString();
                // Drops the 4-character ".yml": "Tank.yml" becomes the key "tank".
                String key = RaidBossConfig.normalizeKey(fileName.substring(0, fileName.length() - 4));
                Map<String, Object> data = ModConfigService.readYaml(file, logger);
                try {
                    // An empty map, from a missing, unreadable, non-map or empty file, adds no
                    // boss.
                    if (!data.isEmpty()) {
                        loadedBosses.put(key, boss(key, data));
                    }
                } catch (Exception ex) {
                    logger.error("Skipping raid boss file {}", file, ex);
                }
            }
        } catch (Exception ex) {
            // A missing data directory ends up here; the groups still load and the boss map stays
            // empty.
            logger.error("Failed to list raid boss files: {}", ex.toString());
        }
        this.groups = List.copyOf(loadedGroups);
        this.bosses = loadedBosses;
    }

    /**
     * The loaded boss keys in order, then "random".
     */
    public List<String> getBossKeys() {
        List<String> keys = new ArrayList<>(bosses.keySet());
        keys.add(RANDOM_KEY);
        return keys;
    }

    /**
     * "random" picks any loaded boss; null when no boss matches.
     */
    public RaidBossConfig resolveBoss(String key) {
        String normalized = RaidBossConfig.normalizeKey(key);
        if (RANDOM_KEY.equals(normalized)) {
            // Copied to a list so it can be indexed; each loaded boss is equally likely.
            List<RaidBossConfig> all = List.copyOf(bosses.values());
            return all.isEmpty() ? null : all.get(random.nextInt(all.size()));
        }
        return bosses.get(normalized);
    }

    /**
     * The earliest schedule time not before {@code from} over the valid groups; null when there is
     * no valid group.
     */
    public RaidPlan nextPlan(LocalDateTime from) {
        LocalDateTime bestTime = null;
        RaidSpawnGroup bestGroup = null;
        for (RaidSpawnGroup group : groups) {
            if (!group.isValid()) {
                continue;
            }
            for (RaidSpawnGroup.SpawnSchedule schedule : group.spawnSchedules()) {
                LocalDateTime time = from.toLocalDate().atTime(schedule.time());
                if (schedule.dayOfWeek() != null) {
                    // nextOrSame keeps the date when the day already matches. From Wednesday
                    // 10:00, a Monday 09:00 schedule gives next Monday 09:00, and a Wednesday
                    // 09:00 schedule gives today 09:00, which the next check moves a week on.
                    time = time.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(schedule.dayOfWeek())));
                }
                if (time.isBefore(from)) {
                    // A daily schedule that has passed moves one day: from Wednesday 10:00, a
                    // daily 08:00 gives Thursday 08:00.
                    time = schedule.dayOfWeek() == null ? time.plusDays(1) : time.plusWeeks(1);
                }
                // A strict comparison: on a tie, the group and schedule met first keep the slot.
                if (bestTime == null || time.isBefore(bestTime)) {
                    bestTime = time;
                    bestGroup = group;
                }
            }
        }
        if (bestGroup == null) {
            return null;
        }
        // Boss and locations are drawn when the plan is made, not at spawn time.
        return new RaidPlan(bestTime, bestGroup, bestGroup.pickBossKey(random),
                bestGroup.pickSpawnLocation(random), bestGroup.pickTeleportLocation(random));
    }

    private static RaidSpawnGroup group(String name, Map<?, ?> data) {
        List<RaidSpawnGroup.WeightedBoss> weightedBosses = new ArrayList<>();
        map(data.get("bosses")).forEach((key, weight) ->
                weightedBosses.add(new RaidSpawnGroup.WeightedBoss(String.valueOf(key), number(weight, 1).intValue())));
        List<RaidSpawnGroup.SpawnSchedule> schedules = new ArrayList<>();
        for (Object entry : list(data.get("schedules"))) {
            Map<?, ?> schedule = map(entry);
            Object day = schedule.get("day");
            schedules.add(new RaidSpawnGroup.SpawnSchedule(
                    day == null ? null : DayOfWeek.valueOf(String.valueOf(day).trim().toUpperCase(Locale.ROOT)).getValue(),
                    LocalTime.parse(String.valueOf(schedule.get("time")).trim())));
        }
        return new RaidSpawnGroup(name, text(data.get("world"), ""), weightedBosses,
                locations(data.get("spawn_locations")), locations(data.get("teleport_locations")), schedules);
    }

    private static List<RaidSpawnGroup.SpawnLocation> locations(Object value) {
        List<RaidSpawnGroup.SpawnLocation> locations = new ArrayList<>();
        for (Object entry : list(value)) {
            Map<?, ?> location = map(entry);
            locations.add(new RaidSpawnGroup.SpawnLocation(number(location.get("x"), 0).intValue(),
                    number(location.get("y"), 64).intValue(), number(location.get("z"), 0).intValue(),
                    number(location.get("yaw"), 0).floatValue(), number(location.get("pitch"), 0).floatValue()));
        }
        return locations;
    }

    private static RaidBossConfig boss(String key, Map<String, Object> data) {
        Map<String, List<RaidBossConfig.RewardCommand>> rewards = new TreeMap<>();
        map(data.get("rewards")).forEach((rank, entries) -> {
            List<RaidBossConfig.RewardCommand> commands = new ArrayList<>();
            for (Object entry : list(entries)) {
                Map<?, ?> reward = map(entry);
                commands.add(new RaidBossConfig.RewardCommand(number(reward.get("chance"), 100).doubleValue(),
                        strings(reward.get("commands"))));
            }
            // Rank keys are normalised, so the YAML key 2 or " First" becomes "2" or "first"; a
            // reward's chance defaults to 100.
            rewards.put(RaidBossConfig.normalizeKey(String.valueOf(rank)), commands);
        });
        return new RaidBossConfig(key,
                text(data.get("display_name"), key),
                text(data.get("species"), ""),
                number(data.get("level"), 50).intValue(),
                text(data.get("form"), ""),
                text(data.get("palette"), ""),
                number(data.get("scale"), 1).floatValue(),
                strings(data.get("moves")),
                Boolean.TRUE.equals(data.get("boss_can_move")),
                number(data.get("hp"), 1000).longValue(),
                number(data.get("shield_hp"), 0).longValue(),
                number(data.get("duration_seconds"), 600).intValue(),
                number(data.get("max_players"), 4).intValue(),
                Boolean.TRUE.equals(data.get("location_hide")),
                strings(data.get("spawn_commands")),
                strings(data.get("die_commands")),
                strings(data.get("timeout_commands")),
                rewards);
    }

    private static Map<?, ?> map(Object value) {
        // Non-maps become an empty map, so lookups on a missing section return null instead of
        // throwing.
        return value instanceof Map<?, ?> map ? map : Map.of();
    }

    private static List<?> list(Object value) {
        return value instanceof List<?> list ? list : List.of();
    }

    private static List<String> strings(Object value) {
        // A non-list gives an empty list; each element is turned into a string, so a null element
        // becomes "null".
        return list(value).stream().map(String::valueOf).toList();
    }

    private static Number number(Object value, Number fallback) {
        // Quoted numbers are strings here and take the fallback.
        return value instanceof Number number ? number : fallback;
    }

    private static String text(Object value, String fallback) {
        // Any non-null value is turned into text, so a number becomes its digits.
        return value == null ? fallback : String.valueOf(value);
    }
}
