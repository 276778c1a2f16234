/*
 * Drives the raid code end to end through a ServerSession on a temporary folder, sending console
 * and player commands and checking the printed lines. The first test writes spawn and boss files,
 * reloads them, and lets a scheduled raid spawn, be joined and time out. It then tries manual
 * spawns, tab completion and deletion. The second test checks that entities tagged pokebossraid
 * are cleared when the server starts, and that deleteActiveRaid counts them as stale.
 */
package com.garlavel.pokebossraid.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlavel.pokebossraid.ServerSession;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidJobsTest {
    @TempDir
    Path dir;

    @Test
    void scheduledAndManualRaids() throws Exception {
        Path config = dir.resolve("config/pokebossraid");
        try (ServerSession server = new ServerSession(dir)) {
            server.send("Ash /pokebossraid next");
            DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm:ss");
            // The schedule times are two and four seconds ahead, and the upper group's world
            // differs from nether's only in letter case.
            String badWorldTime = LocalTime.now().plusSeconds(2).format(format);
            String time = LocalTime.now().plusSeconds(4).format(format);
            ServerSession.write(config.resolve("spawn.yml"), "groups:\n  nether: {world: minecraft:the_nether, bosses: {quick: 1},"
                    + " spawn_locations: [{x: 10, y: 64, z: 10}], teleport_locations: [{x: 12, y: 64, z: 10}],"
                    + " schedules: [{time: \"" + time + "\"}]}\n  upper: {world: Minecraft:The_Nether, bosses: {quick: 1},"
                    + " spawn_locations: [{x: 0, y: 64, z: 0}], schedules: [{time: \"" + badWorldTime + "\"}]}\n");
            ServerSession.write(config.resolve("data/quick.yml"),
                    "display_name: Quick\nspecies: pikachu\nduration_seconds: 4\ntimeout_commands: [\"/say timeout %boss_key%\"]\n");
            // missingno is not in the species table, so spawning ghost must fail.
            ServerSession.write(config.resolve("data/ghost.yml"), "species: missingno\n");
            // reload has to come first so that next sees the files just written.
            assertTrue(server.send("/pokebossraid reload", "/pokebossraid next").contains("Next raid: quick at "));
            // Waiting five seconds passes both scheduled times before Ash teleports and joins.
            String out = server.send("wait 5", "Ash /pokebossraid tp", "Ash /pokebossraid join");
            assertTrue(out.contains("[Ash] \u00a76[Raid] \u00a7fBoss \u00a7eQuick \u00a7fhas spawned!"), out);
            assertTrue(out.contains("[Ash] Joined raid battle: Quick"), out);
            // duration_seconds is 4, so this wait ends the raid; %boss_key% becomes quick, and the
            // command that runs has no leading slash.
            out = server.send("wait 4");
            assertTrue(out.contains("[server] ran: say timeout quick") && out.contains("Quick \u00a7fdespawned."), out);

            // Ash, not yet an operator, cannot see spawn and gets the generic unknown-command
            // reply. After op, Ash's spawn succeeds, the console's spawn is refused while that
            // raid is active, and the second delete finds nothing to remove.
            out = server.send("tab /pokebossraid spawn ", "/pokebossraid spawn nope", "/pokebossraid spawn ghost",
                    "Ash /pokebossraid spawn quick", "op Ash", "Ash /pokebossraid spawn quick", "/pokebossraid spawn quick",
                    "/pokebossraid delete", "/pokebossraid delete");
            assertTrue(out.contains("suggestions: default, ghost, quick, random"), out);
            assertTrue(out.contains("[Server] Boss file not found: nope"), out);
            assertTrue(out.contains("[Server] Failed to spawn raid boss: Unknown Pixelmon species: missingno"), out);
            assertTrue(out.contains("[Ash] Unknown or incomplete command: pokebossraid spawn quick"), out);
            assertTrue(out.contains("[Ash] Spawned raid boss: Quick"), out);
            assertTrue(out.contains("[Server] A raid is already active"), out);
            assertTrue(out.contains("[Server] Active raid removed\n[Server] No active raid"), out);
        }
    }

    @Test
    void leftoverRaidEntitiesAreRemoved() {
        MinecraftServer server = new MinecraftServer();
        // The entity is tagged before onServerStarting runs, so the startup sweep must remove it.
        PixelmonEntity leftover = spawnTagged(server.overworld());
        RaidService.onServerStarting(server);
        assertFalse(leftover.isAlive());
        // A tagged entity with no raid active is reported as one stale entity.
        spawnTagged(server.overworld());
        assertEquals("Removed 1 stale raid entities", RaidService.deleteActiveRaid().message());
    }

    /**
     * Dex 25 is looked up by number in the species table, and the entity is spawned at 0, 64, 0 in
     * the given level and tagged pokebossraid.
     */
    private static PixelmonEntity spawnTagged(ServerLevel level) {
        PixelmonEntity entity = PokemonFactory.create(PixelmonSpecies.fromNameOrDex("25").orElseThrow())
                .getOrSpawnPixelmon(level, 0, 64, 0, 0, 0);
        entity.addTag("pokebossraid");
        return entity;
    }
}
