/*
 * Exercises RaidDataRepository against YAML written into a temporary folder: choosing the next
 * raid plan from the spawn groups, and looking up boss files by key. Each test writes its files
 * with ServerSession.write first and only then calls repository(), so the fresh instance loads
 * them.
 */
package com.garlavel.pokebossraid.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlavel.pokebossraid.ServerSession;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class RaidDataRepositoryTest {
    @TempDir
    Path dir;

    /**
     * Returns a new, already reloaded repository on each call, so it sees the files written just
     * before.
     */
    private RaidDataRepository repository() {
        RaidDataRepository repository = new RaidDataRepository(dir, LoggerFactory.getLogger(RaidDataRepositoryTest.class));
        repository.reload();
        return repository;
    }

    @Test
    void nextPlanTakesTheEarliestScheduleOfTheValidGroups() throws Exception {
        ServerSession.write(dir.resolve("spawn.yml"), """
                groups:
                  daily: {bosses: {a: 1}, schedules: [{time: "10:00"}], teleport_locations: [{x: 1, y: 2, z: 3}]}
                  monday: {bosses: {b: 1}, schedules: [{day: monday, time: "09:00:30"}]}
                  broken: {bosses: {}, schedules: [{time: "08:00"}]}
                """);
        RaidDataRepository repository = repository();
        // 2026-12-12 is a Saturday: 10:00 has passed, so tomorrow's comes before Monday's.
        RaidPlan plan = repository.nextPlan(LocalDateTime.of(2026, 12, 12, 11, 0));
        assertEquals(LocalDateTime.of(2026, 12, 13, 10, 0), plan.spawnTime());
        assertEquals("a", plan.bossKey());
        assertEquals(new RaidSpawnGroup.SpawnLocation(1, 2, 3, 0, 0), plan.teleportLocation());
        // From Sunday 10:00:01 the daily slot is Monday 10:00, Monday's is 09:00:30 and broken's
        // would be Monday 08:00; getting b shows that the group with no bosses is skipped.
        assertEquals("b", repository.nextPlan(LocalDateTime.of(2026, 12, 13, 10, 0, 1)).bossKey());
        // At Monday 09:01 this week's 09:00:30 slot is already past, so the daily 10:00 slot comes
        // next.
        assertEquals(LocalDateTime.of(2026, 12, 14, 10, 0), repository.nextPlan(LocalDateTime.of(2026, 12, 14, 9, 1)).spawnTime());
        // A slot equal to the given time still counts.
        assertEquals(LocalDateTime.of(2026, 12, 14, 9, 0, 30), repository.nextPlan(LocalDateTime.of(2026, 12, 14, 9, 0, 30)).spawnTime());
    }

    @Test
    void resolveBossFindsNormalizedKeysAndRandom() throws Exception {
        // With no files at all, both lookups give null.
        assertNull(repository().resolveBoss("random"));
        assertNull(repository().nextPlan(LocalDateTime.now()));
        ServerSession.write(dir.resolve("data/Quick.yml"), "species: pikachu\nrewards: {1: [{chance: 5, commands: [a]}]}\n");
        RaidDataRepository repository = repository();
        // Quick.yml is listed as quick, followed by random.
        assertEquals(List.of("quick", "random"), repository.getBossKeys());
        // The lookup ignores surrounding spaces and letter case, and reward ranks are keyed by
        // text.
        assertEquals(5D, repository.resolveBoss(" QUICK").rewardsByRank().get("1").getFirst().chance());
        assertEquals("quick", repository.resolveBoss("random").key());
        assertNull(repository.resolveBoss("nope"));
    }
}
