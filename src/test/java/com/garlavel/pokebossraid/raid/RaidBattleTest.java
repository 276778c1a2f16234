/*
 * Runs a whole raid against a test boss: spawning, the join rules (full raid, distance, other
 * dimension, teleport), damage pooled across joiners, and ranked rewards paid on defeat or held
 * for redemption once auto-redeem is off. A second test checks that RaidRewardStore keeps queued
 * commands across new instances on the same folder.
 */
package com.garlavel.pokebossraid.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlavel.pokebossraid.ServerSession;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class RaidBattleTest {
    @TempDir
    Path dir;

    @Test
    void clonesPoolDamageAndRankedRewardsArePaid() throws Exception {
        Path config = dir.resolve("config/pokebossraid");
        // 100 HP behind a 30-point shield, at most two players; rewards for rank "first", rank
        // "2", and "all" with a zero-chance entry.
        ServerSession.write(config.resolve("data/tank.yml"), """
                display_name: Tank
                species: mewtwo
                hp: 100
                shield_hp: 30
                max_players: 2
                die_commands: ["say died %boss_key%"]
                rewards:
                  first: [{chance: 100, commands: ["say first %player% %damage% %rank%"]}]
                  2: [{chance: 100, commands: ["say two %player% %damage%"]}]
                  all: [{chance: 100, commands: ["say all %player%"]}, {chance: 0, commands: ["say never"]}]
                """);
        try (ServerSession server = new ServerSession(dir)) {
            // The console cannot join; "battle" and "attack" are test console commands, and a
            // 50-point hit against the 30 shield leaves the bar at 80/100.
            String out = server.send("/pokebossraid spawn tank", "/pokebossraid join", "battle Ash", "attack Ash 50");
            assertTrue(out.contains("[Server] Only players can join"), out);
            assertTrue(out.contains("[Ash] [boss bar] \u00a7cTank \u00a7fHP 80/100\n[server] Tank HP 110/110"), out);
            // Misty fills the second slot, so Brock is refused as full; after Misty flees he is
            // refused for distance, then for the nether, until he uses tp; Misty rejoins and Ash
            // lands the last 100.
            out = server.send("Ash /pokebossraid join", "Misty /pokebossraid join", "attack Misty 10", "Brock /pokebossraid join",
                    "flee Misty", "goto Brock 50 64 50", "Brock /pokebossraid join", "goto Brock 0 64 0 minecraft:the_nether",
                    "Brock /pokebossraid join", "Brock /pokebossraid tp", "Brock /pokebossraid join", "attack Brock 5",
                    "flee Brock", "Misty /pokebossraid join", "attack Misty 10", "attack Ash 100");
            assertTrue(out.contains("[Ash] You are already in this raid battle"), out);
            assertTrue(out.contains("[Brock] Raid is full"), out);
            assertTrue(out.contains("[Brock] Move closer to the raid boss or use /pokebossraid tp"), out);
            assertTrue(out.contains("[Brock] Use /pokebossraid tp before joining this raid"), out);
            // After 50 from Ash, 10 from Misty, 5 from Brock and 10 from Misty, 75 damage less the
            // 30 shield leaves 55/100.
            assertTrue(out.contains("[Misty] [boss bar] \u00a7cTank \u00a7fHP 55/100"), out);
            // Ash has 50 + 100 = 150 and rank 1; Misty has 10 + 10 = 20 and rank 2; Brock gets
            // only the "all" reward; die commands run last.
            assertTrue(out.contains("ran: say first Ash 150 1\n[server] ran: say two Misty 20\n[server] ran: say all Brock\n"
                    + "[server] ran: say died tank\n"), out);
            assertTrue(out.contains("[Brock] \u00a76[Raid] \u00a7fBoss \u00a7eTank \u00a7fwas defeated."), out);
            assertFalse(out.contains("say never"), out);

            ServerSession.write(config.resolve("config.yml"), "reward: {auto_redeem: false}\n");
            // With auto_redeem off, the defeat queues Ash's reward instead of running it.
            out = server.send("/pokebossraid reload", "/pokebossraid spawn tank", "battle Ash", "attack Ash 200");
            assertFalse(out.contains("say first"), out);
            out = server.send("Ash /pokebossraid reward", "Ash /pokebossraid reward");
            // The first redeem runs the queued command; the second finds nothing left.
            assertTrue(out.contains("ran: say first Ash 200 1\n[Ash] \u00a7aRaid reward delivered.\n[Ash] \u00a7cNo pending raid reward."), out);
        }
    }

    @Test
    void queuedRewardsSurviveARestart() {
        UUID player = UUID.randomUUID();
        // Each store reads rewards.yml afresh: the first queues and writes, the second drains and
        // rewrites, and the third sees nothing.
        new RaidRewardStore(dir, LoggerFactory.getLogger(RaidBattleTest.class)).queue(player, "say one");
        RaidRewardStore store = new RaidRewardStore(dir, LoggerFactory.getLogger(RaidBattleTest.class));
        assertEquals(List.of("say one"), store.drain(player));
        assertEquals(List.of(), new RaidRewardStore(dir, LoggerFactory.getLogger(RaidBattleTest.class)).drain(player));
    }
}
