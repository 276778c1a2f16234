/*
 * Keeps reward commands that are waiting for their player, keyed by the UUID string, in
 * rewards.yml. The constructor loads any existing file and keeps only entries whose value is a
 * list. queue appends a command and drain takes a player's whole list, and each change rewrites
 * the whole map as YAML. A failed save is only logged and the in-memory queue is kept. A
 * LinkedHashMap keeps players in the file in the order they were first queued.
 */
package com.garlavel.pokebossraid.raid;

import com.garlavel.pokebossraid.config.ModConfigService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.yaml.snakeyaml.Yaml;

/**
 * Reward commands waiting for their player, kept in rewards.yml under the config root and written
 * on every change, so they survive a restart.
 */
public final class RaidRewardStore {
    private final Path file;
    private final Logger logger;
    private final Map<String, List<String>> pending = new LinkedHashMap<>();

    public RaidRewardStore(Path configRoot, Logger logger) {
        this.file = configRoot.resolve("rewards.yml");
        this.logger = logger;
        if (Files.exists(file)) {
            ModConfigService.readYaml(file, logger).forEach((player, commands) -> {
                if (commands instanceof List<?> list) {
                    // Loaded as a mutable ArrayList so that a later queue can append to it.
                    pending.put(String.valueOf(player), new ArrayList<>(list.stream().map(String::valueOf).toList()));
                }
            });
        }
    }

    public void queue(UUID player, String command) {
        pending.computeIfAbsent(player.toString(), id -> new ArrayList<>()).add(command);
        save();
    }

    /**
     * Returns the player's commands and forgets them; empty when there are none.
     */
    public List<String> drain(UUID player) {
        List<String> commands = pending.remove(player.toString());
        if (commands == null) {
            return List.of();
        }
        // Saves only when something was removed; draining a player with nothing queued writes
        // nothing.
        save();
        return commands;
    }

    private void save() {
        try {
            // Creates the config root first when it does not exist yet.
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Yaml().dump(pending));
        } catch (Exception ex) {
            logger.error("Failed to save pending raid rewards to {}", file, ex);
        }
    }
}
