/*
 * Runs at most one Pixelmon raid boss at a time. All state is static and guarded by one lock, so
 * commands, server ticks and Pixelmon battle events can all call in. initialize loads the boss
 * repository, the reward store and the next scheduled plan. After that, a server tick checked once
 * per second either advances the active raid or spawns the plan that has come due. Players fight a
 * private clone of the boss, and hits on any clone are drained from one shared shield and HP pool.
 * When the pool is empty, ranked reward commands are run at once or queued for later redemption,
 * and tagged boss entities are discarded when the raid ends or on the next server start.
 */
package com.garlavel.pokebossraid.raid;

import com.garlavel.pokebossraid.PokeBossRaidMod;
import com.garlavel.pokebossraid.config.RuntimeConfig;
import com.garlavel.pokebossraid.util.Texts;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.attack.AttackRegistry;
import com.pixelmonmod.pixelmon.api.events.battles.AttackEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class RaidService {
    /**
     * Every public entry point synchronizes on this monitor. The private helpers take no lock and
     * rely on their caller holding it.
     */
    private static final Object LOCK = new Object();
    private static final DateTimeFormatter NEXT_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Every spawned boss entity, main or clone, gets this tag. That lets leftovers be found and
     * discarded even when no ActiveRaid remembers them.
     */
    private static final String RAID_TAG = "pokebossraid";
    private static final String MAIN_TAG = RAID_TAG + "_main";
    private static final String CLONE_TAG = RAID_TAG + "_clone";

    private static Logger logger;
    /**
     * Used until initialize supplies another supplier. A null supplier passed to initialize keeps
     * this default.
     */
    private static Supplier<RuntimeConfig> runtimeConfigProvider = RuntimeConfig::defaults;
    private static RaidDataRepository repository;
    private static RaidRewardStore rewardStore;
    private static RaidPlan nextPlan;
    private static ActiveRaid activeRaid;
    private static MinecraftServer currentServer;
    /**
     * Holds the epoch second of the last processed tick. Starting at -1 means the first tick after
     * start or stop is never skipped.
     */
    private static long lastTickSecond = -1L;

    private RaidService() {
    }

    /**
     * Must run before the other methods do useful work. Until then repository is null, so reload
     * returns false, spawnManual fails and suggestions are just "random".
     */
    public static void initialize(Path configRoot, Supplier<RuntimeConfig> runtimeConfigSupplier, Logger externalLogger) {
        synchronized (LOCK) {
            logger = externalLogger;
            if (runtimeConfigSupplier != null) {
                runtimeConfigProvider = runtimeConfigSupplier;
            }
            repository = new RaidDataRepository(configRoot, logger);
            rewardStore = new RaidRewardStore(configRoot, logger);
            reload();
        }
    }

    /**
     * Reloads boss and schedule data, then recomputes the next plan from the current time. It
     * replaces whatever plan was pending.
     */
    public static boolean reload() {
        synchronized (LOCK) {
            if (repository == null) {
                return false;
            }
            repository.reload();
            nextPlan = repository.nextPlan(LocalDateTime.now());
            return true;
        }
    }

    /**
     * Discards every entity tagged by this mod in all loaded levels. These cannot belong to a raid
     * this service is still tracking, because stopping always drops activeRaid.
     */
    public static void onServerStarting(MinecraftServer server) {
        synchronized (LOCK) {
            currentServer = server;
            lastTickSecond = -1L;
            int removed = cleanupStaleRaidEntities(server);
            if (removed > 0 && logger != null) {
                logger.info("Removed {} stale raid boss entities from loaded worlds.", removed);
            }
            if (nextPlan == null && repository != null) {
                nextPlan = repository.nextPlan(LocalDateTime.now());
            }
            if (logger != null) {
                logger.info("RaidService ready. Next plan: {}", nextPlan == null ? "none" : nextPlan.spawnTime().format(NEXT_TIME_FORMAT));
            }
        }
    }

    /**
     * Uses cleanup rather than finish, so battles are not ended through finish and no timeout
     * commands or broadcasts run on shutdown.
     */
    public static void onServerStopping() {
        synchronized (LOCK) {
            if (activeRaid != null) {
                activeRaid.cleanup();
                activeRaid = null;
            }
            currentServer = null;
            lastTickSecond = -1L;
        }
    }

    /**
     * Called every tick but does work at most once per wall-clock second. At 20 ticks a second, 19
     * calls return at the seconds check.
     */
    public static void onServerTick(MinecraftServer server) {
        synchronized (LOCK) {
            currentServer = server;
            long second = System.currentTimeMillis() / 1000L;
            if (second == lastTickSecond) {
                return;
            }
            lastTickSecond = second;

            // While a raid is active, no scheduled plan is spawned. The next plan is only looked
            // up again, from the current time, once the raid has finished.
            if (activeRaid != null) {
                activeRaid.tick(server);
                if (activeRaid.isFinished()) {
                    activeRaid = null;
                    nextPlan = repository == null ? null : repository.nextPlan(LocalDateTime.now());
                }
                return;
            }

            // A plan is due once now is equal to or after its spawn time. A plan that passes
            // during an active raid is therefore spawned as soon as the raid ends, if the
            // repository still returns it.
            if (nextPlan != null && !LocalDateTime.now().isBefore(nextPlan.spawnTime())) {
                RaidBossConfig boss = repository == null ? null : repository.resolveBoss(nextPlan.bossKey());
                Result result = boss == null ? Result.fail("Boss file not found: " + nextPlan.bossKey())
                        : spawnScheduled(server, boss, nextPlan);
                if (!result.success() && logger != null) {
                    logger.warn("Scheduled raid spawn failed: {}", result.message());
                }
                // The plan is replaced whether the spawn worked or not, so a failed spawn is
                // logged once and not retried. The lookup starts one second ahead of now.
                nextPlan = repository == null ? null : repository.nextPlan(LocalDateTime.now().plusSeconds(1));
            }
        }
    }

    public static List<String> getBossSuggestions() {
        synchronized (LOCK) {
            return repository == null ? List.of("random") : repository.getBossKeys();
        }
    }

    /**
     * Spawns at the command source's position, floored to a block, facing yaw 0 and pitch 0. The
     * plan has no group, and its spawn and teleport locations are the same point.
     */
    public static Result spawnManual(CommandSourceStack source, String bossKey) {
        synchronized (LOCK) {
            if (repository == null) {
                return Result.fail("Raid repository is not loaded");
            }
            if (activeRaid != null) {
                return Result.fail("A raid is already active");
            }
            RaidBossConfig boss = repository.resolveBoss(bossKey);
            if (boss == null) {
                return Result.fail("Boss file not found: " + bossKey);
            }
            ServerLevel level = source.getLevel();
            BlockPos blockPos = BlockPos.containing(source.getPosition());
            RaidSpawnGroup.SpawnLocation location = new RaidSpawnGroup.SpawnLocation(
                    blockPos.getX(), blockPos.getY(), blockPos.getZ(), 0F, 0F);
            RaidPlan manualPlan = new RaidPlan(LocalDateTime.now(), null, boss.key(), location, location);
            return startRaid(source.getServer(), boss, manualPlan, level);
        }
    }

    /**
     * With no active raid this only sweeps tagged entities, looking up the server through
     * currentServer. Otherwise the raid finishes as deleted, which ends battles with the command
     * cause and runs no commands or broadcasts.
     */
    public static Result deleteActiveRaid() {
        synchronized (LOCK) {
            if (activeRaid == null) {
                int removed = cleanupStaleRaidEntities(null);
                if (removed > 0) {
                    return Result.ok("Removed " + removed + " stale raid entities");
                }
                return Result.fail("No active raid");
            }
            activeRaid.finish(false, true);
            activeRaid = null;
            return Result.ok("Active raid removed");
        }
    }

    public static Result joinRaid(ServerPlayer player) {
        synchronized (LOCK) {
            if (player == null) {
                return Result.fail("Only players can join");
            }
            if (activeRaid == null) {
                return Result.fail(PokeBossRaidMod.message("join_fail_there_are_no_boss_around", "&cNo active raid nearby"));
            }
            // startBattle does all the eligibility checks and builds the per-player clone battle.
            return activeRaid.startBattle(player);
        }
    }

    public static Result teleportToRaid(ServerPlayer player) {
        synchronized (LOCK) {
            if (player == null) {
                return Result.fail("Only players can teleport");
            }
            if (activeRaid == null) {
                return Result.fail("No active raid");
            }
            activeRaid.teleport(player);
            return Result.ok(PokeBossRaidMod.message("teleport_success", "&aTeleported to raid."));
        }
    }

    /**
     * Runs every queued reward command for the player as the server. Queued commands had their
     * placeholders filled when queued, so this second pass, with no boss and zero damage, only
     * affects placeholder text still left in them.
     */
    public static Result redeemRewards(ServerPlayer player) {
        synchronized (LOCK) {
            if (player == null) {
                return Result.fail("Only players can redeem rewards");
            }
            List<String> commands = rewardStore == null ? List.of() : rewardStore.drain(player.getUUID());
            if (commands.isEmpty()) {
                return Result.fail(PokeBossRaidMod.message("reward_fail_no_boss_reward", "&cNo pending raid reward."));
            }
            for (String command : commands) {
                runCommand(player.getServer(), command, null, new DamageEntry(player.getUUID(),
                        player.getGameProfile().getName()), 0);
            }
            return Result.ok(PokeBossRaidMod.message("reward_success", "&aRaid reward delivered."));
        }
    }

    public static Result nextPlanInfo() {
        synchronized (LOCK) {
            if (nextPlan == null) {
                return Result.fail("No upcoming plan");
            }
            return Result.ok("Next raid: " + nextPlan.bossKey() + " at " + nextPlan.spawnTime().format(NEXT_TIME_FORMAT));
        }
    }

    /**
     * Cancels any battle that involves the main boss entity, whether or not a player is found. The
     * player's clone battle is then started through a task handed to the server's executor instead
     * of inside this event.
     */
    public static void handleBattleStartedPre(BattleStartedEvent.Pre event) {
        synchronized (LOCK) {
            if (activeRaid == null || !activeRaid.hasMainBoss(event.getTeamOne(), event.getTeamTwo())) {
                return;
            }
            ServerPlayer player = findPlayer(event.getTeamOne(), event.getTeamTwo());
            event.setCanceled(true);
            if (player != null && player.getServer() != null) {
                player.getServer().execute(() -> joinRaid(player));
            }
        }
    }

    /**
     * A damage event can empty the pool and finish the raid. In that case the raid is dropped here
     * and the next plan is looked up.
     */
    public static void handleDamage(AttackEvent.Damage event) {
        synchronized (LOCK) {
            if (activeRaid != null) {
                activeRaid.applyDamage(event);
                if (activeRaid.isFinished()) {
                    activeRaid = null;
                    nextPlan = repository == null ? null : repository.nextPlan(LocalDateTime.now());
                }
            }
        }
    }

    public static void handleBattleEnd(BattleEndEvent event) {
        synchronized (LOCK) {
            if (activeRaid != null) {
                activeRaid.handleBattleEnd(event.getBattleController());
            }
        }
    }

    /**
     * Matching by tag also catches raid entities left over from an earlier raid when none is
     * active.
     */
    public static boolean isRaidEntity(Entity entity) {
        synchronized (LOCK) {
            return (activeRaid != null && activeRaid.isRaidEntity(entity))
                    || (entity != null && entity.getTags().contains(RAID_TAG));
        }
    }

    public static boolean isRaidPokemon(Pokemon pokemon) {
        synchronized (LOCK) {
            if (pokemon == null) {
                return false;
            }
            if (activeRaid != null && activeRaid.isRaidPokemon(pokemon)) {
                return true;
            }
            // A Pokemon with no entity in the world is not counted as a raid Pokemon unless the
            // active raid knows its UUID.
            return pokemon.getPixelmonEntity()
                    .map(entity -> entity.getTags().contains(RAID_TAG))
                    .orElse(false);
        }
    }

    /**
     * Picks the server from the argument first, then from the active raid's level, then from the
     * last server seen. With none of these it removes nothing.
     */
    private static int cleanupStaleRaidEntities(MinecraftServer server) {
        MinecraftServer targetServer = server;
        if (targetServer == null && activeRaid != null) {
            targetServer = activeRaid.level.getServer();
        }
        if (targetServer == null) {
            targetServer = currentServer;
        }
        if (targetServer == null) {
            return 0;
        }

        int removed = 0;
        for (ServerLevel level : targetServer.getAllLevels()) {
            // Tagged entities are collected first and discarded afterwards, so discarding does not
            // change the entity collection while it is being iterated.
            List<Entity> staleEntities = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (entity.getTags().contains(RAID_TAG)) {
                    staleEntities.add(entity);
                }
            }
            for (Entity entity : staleEntities) {
                entity.discard();
                removed++;
            }
        }
        return removed;
    }

    /**
     * A plan whose world id cannot be resolved fails here without spawning anything. The message
     * names "default" when the plan has no group.
     */
    private static Result spawnScheduled(MinecraftServer server, RaidBossConfig boss, RaidPlan plan) {
        ServerLevel level = resolveLevel(server, plan);
        if (level == null) {
            return Result.fail("World not found for raid group: " + (plan.group() == null ? "default" : plan.group().world()));
        }
        return startRaid(server, boss, plan, level);
    }

    private static Result startRaid(MinecraftServer server, RaidBossConfig boss, RaidPlan plan, ServerLevel level) {
        if (activeRaid != null) {
            return Result.fail("A raid is already active");
        }

        // A plan with no spawn location falls back to the level's shared world spawn.
        RaidSpawnGroup.SpawnLocation spawnLocation = plan.spawnLocation();
        if (spawnLocation == null) {
            BlockPos spawn = level.getSharedSpawnPos();
            spawnLocation = new RaidSpawnGroup.SpawnLocation(spawn.getX(), spawn.getY(), spawn.getZ(), 0F, 0F);
        }

        try {
            // An unknown species throws from spawnPokemon and is reported as a failed Result,
            // leaving activeRaid null. The raid is registered before the spawn commands and the
            // broadcast run.
            PixelmonEntity entity = spawnPokemon(level, boss, spawnLocation, false);
            activeRaid = new ActiveRaid(server, boss, plan, level, entity, spawnLocation, rewardStore);
            executeCommands(server, boss.spawnCommands(), boss, null, 0);
            broadcast(server, PokeBossRaidMod.message(
                            boss.locationHide() ? "spawn_success_location_hide_broadcast" : "spawn_success_broadcast",
                            "&6[Raid] &fBoss &e%boss_name% &fhas spawned!"),
                    boss, null, 0);
            return Result.ok("Spawned raid boss: " + boss.displayName());
        } catch (Exception ex) {
            if (logger != null) {
                logger.error("Failed to spawn raid boss", ex);
            }
            return Result.fail("Failed to spawn raid boss: " + ex.getMessage());
        }
    }

    /**
     * Builds the main boss and every clone. The main boss is invulnerable, makes sounds and may
     * move if the boss config allows it. Clones never move, can be hurt and are silent. Both are
     * centred on the block and never despawn.
     */
    private static PixelmonEntity spawnPokemon(ServerLevel level, RaidBossConfig boss, RaidSpawnGroup.SpawnLocation location, boolean clone) {
        Optional<Species> species = PixelmonSpecies.fromNameOrDex(boss.species());
        if (species.isEmpty()) {
            throw new IllegalArgumentException("Unknown Pixelmon species: " + boss.species());
        }

        Pokemon pokemon = PokemonFactory.create(species.get());
        pokemon.setLevel(boss.level());
        pokemon.setNickname(Texts.component(boss.displayName()));
        if (!boss.form().isBlank()) {
            pokemon.setForm(boss.form());
        }
        // A blank palette, or the literal "none" in any case, keeps the species' default palette.
        if (!boss.palette().isBlank() && !"none".equalsIgnoreCase(boss.palette())) {
            pokemon.setPalette(boss.palette());
        }
        pokemon.setSize(boss.scale());
        pokemon.addFlag("uncatchable");
        applyMoves(pokemon, boss);
        // Healing after the moves are set leaves the new Pokemon with full health and full PP.
        pokemon.heal();

        PixelmonEntity entity = pokemon.getOrSpawnPixelmon(level, location.x() + 0.5D, location.y(),
                location.z() + 0.5D, location.yaw(), location.pitch());
        entity.addTag(RAID_TAG);
        entity.addTag(clone ? CLONE_TAG : MAIN_TAG);
        entity.setCustomName(Texts.component(boss.displayName()));
        entity.setCustomNameVisible(true);
        entity.setPixelmonScale(boss.scale());
        entity.canDespawn = false;
        // Clones stay in place even when the boss config allows movement, because of the clone
        // check.
        entity.canMove = boss.bossCanMove() && !clone;
        entity.setInvulnerable(!clone);
        entity.setSilent(clone);
        return entity;
    }

    /**
     * An empty move list keeps the species' default moveset. Otherwise the moveset is rebuilt from
     * the English names. Unknown names are skipped silently, so a list made only of unknown names
     * leaves no moves.
     */
    private static void applyMoves(Pokemon pokemon, RaidBossConfig boss) {
        if (boss.moves().isEmpty()) {
            return;
        }
        pokemon.getMoveset().clear();
        for (String move : boss.moves()) {
            AttackRegistry.getAttackBaseFromEnglishName(move)
                    .ifPresent(attack -> pokemon.getMoveset().addImmutable(new ImmutableAttack[]{attack}));
        }
        pokemon.getMoveset().healAllPP();
    }

    private static ServerLevel resolveLevel(MinecraftServer server, RaidPlan plan) {
        // A plan without a group is treated like a blank world id.
        String worldId = plan.group() == null ? "" : plan.group().world();
        // A null or blank world id means the overworld. An id that is not a valid resource
        // location, or that does not match any loaded dimension, gives null, which the caller
        // reports as a failure.
        if (worldId == null || worldId.isBlank()) {
            return server.overworld();
        }
        ResourceLocation location = ResourceLocation.tryParse(worldId);
        if (location == null) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, location);
        return server.getLevel(key);
    }

    /**
     * Never throws. A supplier that fails or returns null yields the default config.
     */
    private static RuntimeConfig getRuntimeConfig() {
        try {
            RuntimeConfig config = runtimeConfigProvider.get();
            return config == null ? RuntimeConfig.defaults() : config;
        } catch (Exception ex) {
            return RuntimeConfig.defaults();
        }
    }

    /**
     * Returns the first player participant, searching the teams in the order given and each team
     * from the start.
     */
    private static ServerPlayer findPlayer(BattleParticipant[]... teams) {
        for (BattleParticipant[] team : teams) {
            for (BattleParticipant participant : team) {
                if (participant instanceof PlayerParticipant playerParticipant) {
                    return playerParticipant.getPlayer();
                }
            }
        }
        return null;
    }

    /**
     * Fills the placeholders once and sends the result to every online player.
     */
    private static void broadcast(MinecraftServer server, String template, RaidBossConfig boss, DamageEntry entry, int rank) {
        String text = placeholders(template, boss, entry, rank);
        server.getPlayerList().getPlayers().forEach(player -> player.sendSystemMessage(Texts.component(text)));
    }

    private static void executeCommands(MinecraftServer server, List<String> commands, RaidBossConfig boss,
                                        DamageEntry entry, int rank) {
        for (String command : commands) {
            runCommand(server, command, boss, entry, rank);
        }
    }

    /**
     * Nothing happens without a server or with a blank command. A leading slash is stripped, and
     * the command runs as the server at permission level 4 with output suppressed. Exceptions are
     * logged, not rethrown, so one bad command does not stop the commands after it in
     * executeCommands.
     */
    private static void runCommand(MinecraftServer server, String rawCommand, RaidBossConfig boss,
                                   DamageEntry entry, int rank) {
        if (server == null || rawCommand == null || rawCommand.isBlank()) {
            return;
        }
        String command = placeholders(rawCommand, boss, entry, rank);
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        try {
            CommandSourceStack source = server.createCommandSourceStack().withSuppressedOutput().withPermission(4);
            server.getCommands().performPrefixedCommand(source, command);
        } catch (Exception ex) {
            if (logger != null) {
                logger.error("Failed to run raid command '{}'", command, ex);
            }
        }
    }

    /**
     * Missing values become empty text, except damage, which becomes "0". Damage is rounded, so
     * 12.6 shows as "13". Rank 0 or below gives empty text, which keeps %rank% blank in spawn and
     * death commands.
     */
    private static String placeholders(String template, RaidBossConfig boss, DamageEntry entry, int rank) {
        String value = template == null ? "" : template;
        value = value.replace("%boss_name%", boss == null ? "" : boss.displayName());
        value = value.replace("%boss_key%", boss == null ? "" : boss.key());
        value = value.replace("%player_name%", entry == null ? "" : entry.name);
        value = value.replace("%player%", entry == null ? "" : entry.name);
        value = value.replace("%damage%", entry == null ? "0" : String.valueOf(Math.round(entry.damage)));
        value = value.replace("%rank%", rank <= 0 ? "" : String.valueOf(rank));
        return value;
    }

    /**
     * Outcome of a command-facing operation, with a message meant for the caller to show.
     */
    public record Result(boolean success, String message) {
        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    /**
     * State of the one spawned raid. Battles and clones are keyed by player UUID.
     * clonePokemonToPlayer is keyed by the clone's Pokemon UUID, which is what damage events
     * expose, and maps back to the owning player.
     */
    private static final class ActiveRaid {
        private final RaidBossConfig boss;
        private final RaidPlan plan;
        private final ServerLevel level;
        private final PixelmonEntity mainEntity;
        private final RaidSpawnGroup.SpawnLocation spawnLocation;
        private final RaidRewardStore rewardStore;
        private final ServerBossEvent bossBar;
        /**
         * Absolute deadline. For example, a 300 second duration started at time T ends at T plus
         * 300000 ms.
         */
        private final long endAtMillis;
        private final Random random = new Random();
        private final Map<UUID, BattleController> battlesByPlayer = new HashMap<>();
        private final Map<UUID, PixelmonEntity> clonesByPlayer = new HashMap<>();
        private final Map<UUID, UUID> clonePokemonToPlayer = new HashMap<>();
        private final Map<UUID, DamageEntry> damageByPlayer = new HashMap<>();
        /**
         * The hp and shield values form one pool shared by all players. They start from the boss
         * config and only go down.
         */
        private double hp;
        private double shield;
        /**
         * Set once by finish. After that, tick does nothing and startBattle refuses.
         */
        private boolean finished;

        ActiveRaid(MinecraftServer server, RaidBossConfig boss, RaidPlan plan, ServerLevel level,
                   PixelmonEntity mainEntity, RaidSpawnGroup.SpawnLocation spawnLocation,
                   RaidRewardStore rewardStore) {
            this.boss = boss;
            this.plan = plan;
            this.level = level;
            this.mainEntity = mainEntity;
            this.spawnLocation = spawnLocation;
            this.rewardStore = rewardStore;
            this.hp = boss.hp();
            this.shield = boss.shieldHp();
            this.endAtMillis = System.currentTimeMillis() + boss.durationSeconds() * 1000L;
            this.bossBar = new ServerBossEvent(Texts.component(barTitle()), BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.PROGRESS);
            this.bossBar.setVisible(true);
            // Shows the bar to every player online when the raid spawns.
            updateBossBar(server);
        }

        boolean isFinished() {
            return finished;
        }

        void tick(MinecraftServer server) {
            if (finished) {
                return;
            }
            // A main entity that is no longer alive ends the raid like a timeout, with the timeout
            // commands and the despawn broadcast.
            if (!mainEntity.isAlive()) {
                finish(false, false);
                return;
            }
            if (System.currentTimeMillis() >= endAtMillis) {
                finish(false, false);
                return;
            }
            updateBossBar(server);
        }

        /**
         * Checks are done in this order: already in a battle, raid full, wrong dimension, too far
         * away, no able Pokemon. Only players with a running battle count towards maxPlayers, so a
         * player whose battle ended frees a slot.
         */
        Result startBattle(ServerPlayer player) {
            if (finished) {
                return Result.fail("No active raid");
            }
            UUID playerId = player.getUUID();
            if (battlesByPlayer.containsKey(playerId)) {
                return Result.fail("You are already in this raid battle");
            }
            if (battlesByPlayer.size() >= boss.maxPlayers()) {
                return Result.fail("Raid is full");
            }
            if (player.level() != level) {
                return Result.fail("Use /pokebossraid tp before joining this raid");
            }
            RuntimeConfig config = getRuntimeConfig();
            // Compared squared to avoid a square root. With a range of 16 the player must be
            // within a squared distance of 256.
            if (player.distanceToSqr(mainEntity) > config.getJoinCommandRange() * config.getJoinCommandRange()) {
                return Result.fail("Move closer to the raid boss or use /pokebossraid tp");
            }

            PlayerPartyStorage party = StorageProxy.getPartyNow(player);
            if (party == null || party.getFirstAblePokemon() == null) {
                return Result.fail("You need at least one able Pokemon to join");
            }

            try {
                // Each join spawns a new clone at the raid's spawn point. A clone refused by the
                // pre-battle checks is discarded again.
                PixelmonEntity clone = spawnPokemon(level, boss, spawnLocation, true);
                BattleParticipant[] teamOne = {new PlayerParticipant(player)};
                BattleParticipant[] teamTwo = {new WildPixelmonParticipant(false, new PixelmonEntity[]{clone})};
                BattleController battle = new BattleController(teamOne, teamTwo, level.registryAccess());
                if (!BattleRegistry.performPreBattleChecksAndEvents(battle, teamOne, teamTwo)) {
                    clone.discard();
                    return Result.fail("Pixelmon refused to start this raid battle");
                }
                BattleRegistry.registerBattle(battle);

                battlesByPlayer.put(playerId, battle);
                clonesByPlayer.put(playerId, clone);
                clonePokemonToPlayer.put(clone.getPokemon().getUUID(), playerId);
                // putIfAbsent keeps the damage a player already dealt when they join again after
                // an earlier battle ended.
                damageByPlayer.putIfAbsent(playerId, new DamageEntry(playerId, player.getGameProfile().getName()));
                bossBar.addPlayer(player);
                return Result.ok("Joined raid battle: " + boss.displayName());
            } catch (Exception ex) {
                if (logger != null) {
                    logger.error("Failed to start raid battle", ex);
                }
                return Result.fail("Failed to start raid battle: " + ex.getMessage());
            }
        }

        /**
         * Uses the plan's teleport point, or else the spawn point, centred on the block. Within
         * the same level only the position changes and the player's facing is kept. Across levels
         * the target's yaw and pitch are applied.
         */
        void teleport(ServerPlayer player) {
            RaidSpawnGroup.SpawnLocation target = plan.teleportLocation() == null ? spawnLocation : plan.teleportLocation();
            double x = target.x() + 0.5D;
            double y = target.y();
            double z = target.z() + 0.5D;
            if (player.level() == level) {
                player.teleportTo(x, y, z);
            } else {
                player.teleportTo(level, x, y, z, Set.of(), target.yaw(), target.pitch());
            }
        }

        /**
         * Matches by entity UUID, so only the main boss counts and clones do not.
         */
        boolean hasMainBoss(BattleParticipant[]... teams) {
            for (BattleParticipant[] team : teams) {
                for (BattleParticipant participant : team) {
                    Entity entity = participant.getEntity();
                    if (entity != null && entity.getUUID().equals(mainEntity.getUUID())) {
                        return true;
                    }
                }
            }
            return false;
        }

        void applyDamage(AttackEvent.Damage event) {
            // Only hits on a tracked clone made by a player's Pokemon count. Hits on the main
            // boss, on other Pokemon, or by non-player participants are left as they are.
            UUID owner = ownerForTarget(event.target);
            if (owner == null || event.user == null || !(event.user.getParticipant() instanceof PlayerParticipant playerParticipant)) {
                return;
            }

            // Negative damage is clamped to 0, and a zero hit changes nothing.
            double amount = Math.max(0D, event.damage);
            if (amount <= 0D) {
                return;
            }

            // The hit goes to the shared raid pool; the clone itself stays at full health.
            event.damage = 0;
            event.target.setHealth(Math.max(1, event.target.getMaxHealth()));
            event.getBattleController().sendHealPacket(event.target);

            ServerPlayer player = playerParticipant.getPlayer();
            DamageEntry entry = damageByPlayer.computeIfAbsent(player.getUUID(),
                    id -> new DamageEntry(id, player.getGameProfile().getName()));
            // The recorded damage includes the part absorbed by the shield, so rankings use the
            // whole hit.
            entry.damage += amount;

            // The shield absorbs first. For example, with shield 50 and hp 200, a hit of 80 takes
            // the shield to 0 and the remaining 30 takes hp to 170.
            if (shield > 0D) {
                double shieldDamage = Math.min(shield, amount);
                shield -= shieldDamage;
                amount -= shieldDamage;
            }
            hp = Math.max(0D, hp - amount);
            updateBossBar(player.getServer());
            // Finishing here happens inside the damage event. handleDamage sees the finished flag
            // and drops the raid.
            if (hp <= 0D) {
                finish(true, false);
            }
        }

        /**
         * Battles are matched by identity. Clones of the ended battles are discarded and unmapped,
         * but damage entries are kept so those players are still ranked at the end.
         */
        void handleBattleEnd(BattleController battle) {
            if (battle == null) {
                return;
            }
            List<UUID> ended = battlesByPlayer.entrySet().stream()
                    .filter(entry -> entry.getValue() == battle)
                    .map(Map.Entry::getKey)
                    .toList();
            for (UUID playerId : ended) {
                battlesByPlayer.remove(playerId);
                PixelmonEntity clone = clonesByPlayer.remove(playerId);
                if (clone != null) {
                    clonePokemonToPlayer.remove(clone.getPokemon().getUUID());
                    clone.discard();
                }
            }
        }

        boolean isRaidEntity(Entity entity) {
            if (entity == null) {
                return false;
            }
            if (entity.getUUID().equals(mainEntity.getUUID())) {
                return true;
            }
            // Besides the main boss and the current clones, any entity carrying the raid tag
            // counts.
            return clonesByPlayer.values().stream().anyMatch(clone -> clone.getUUID().equals(entity.getUUID()))
                    || entity.getTags().contains(RAID_TAG);
        }

        /**
         * Matches the main boss's Pokemon, any tracked clone's Pokemon, or a Pokemon whose entity
         * passes isRaidEntity.
         */
        boolean isRaidPokemon(Pokemon pokemon) {
            UUID pokemonId = pokemon.getUUID();
            if (mainEntity.getPokemon() != null && mainEntity.getPokemon().getUUID().equals(pokemonId)) {
                return true;
            }
            if (clonePokemonToPlayer.containsKey(pokemonId)) {
                return true;
            }
            return pokemon.getPixelmonEntity().map(this::isRaidEntity).orElse(false);
        }

        /**
         * Runs only once. Defeat rewards players first, then runs the death commands and
         * broadcasts the defeat. A timeout runs the timeout commands and broadcasts the despawn. A
         * deletion does neither, but all three clean up.
         */
        void finish(boolean defeated, boolean deleted) {
            if (finished) {
                return;
            }
            finished = true;
            MinecraftServer server = level.getServer();
            // Battles are ended from a copy, so removals from battlesByPlayer while battles end
            // cannot disturb the loop. The set drops any battle that appears more than once.
            List<BattleController> battles = new ArrayList<>(new HashSet<>(battlesByPlayer.values()));
            for (BattleController battle : battles) {
                battle.endBattle(deleted ? BattleEndCause.COMMAND : BattleEndCause.NORMAL);
            }

            if (defeated) {
                rewardPlayers(server);
                executeCommands(server, boss.dieCommands(), boss, null, 0);
                broadcast(server, PokeBossRaidMod.message("kill_success", "&6[Raid] &fBoss &e%boss_name% &fwas defeated."),
                        boss, null, 0);
            } else if (!deleted) {
                executeCommands(server, boss.timeoutCommands(), boss, null, 0);
                broadcast(server, PokeBossRaidMod.message("boss_duration_end", "&6[Raid] &fBoss &e%boss_name% &fdespawned."),
                        boss, null, 0);
            }
            cleanup();
        }

        /**
         * Hides the bar and discards every clone and the main entity. It also clears all maps
         * except the damage totals.
         */
        void cleanup() {
            bossBar.removeAllPlayers();
            for (PixelmonEntity clone : clonesByPlayer.values()) {
                clone.discard();
            }
            clonesByPlayer.clear();
            clonePokemonToPlayer.clear();
            battlesByPlayer.clear();
            if (mainEntity != null) {
                mainEntity.discard();
            }
        }

        /**
         * Tries the wrapper's original Pokemon first and then the Pokemon of its entity. It
         * returns null for anything that is not a tracked clone.
         */
        private UUID ownerForTarget(PixelmonWrapper wrapper) {
            if (wrapper == null) {
                return null;
            }
            Pokemon original = wrapper.getOriginalPokemon();
            if (original != null) {
                UUID owner = clonePokemonToPlayer.get(original.getUUID());
                if (owner != null) {
                    return owner;
                }
            }
            PixelmonEntity entity = wrapper.getEntity();
            if (entity != null && entity.getPokemon() != null) {
                return clonePokemonToPlayer.get(entity.getPokemon().getUUID());
            }
            return null;
        }

        /**
         * Ranks players with positive damage from highest to lowest. For example, A with 120, B
         * with 300 and C with 0 give B rank 1 and A rank 2, and C gets nothing. Each reward entry
         * is rolled on its own.
         */
        private void rewardPlayers(MinecraftServer server) {
            List<DamageEntry> entries = damageByPlayer.values().stream()
                    .filter(entry -> entry.damage > 0D)
                    .sorted(Comparator.comparingDouble((DamageEntry entry) -> entry.damage).reversed())
                    .toList();
            int rank = 1;
            for (DamageEntry entry : entries) {
                List<RaidBossConfig.RewardCommand> rewards = rewardsForRank(rank);
                for (RaidBossConfig.RewardCommand reward : rewards) {
                    // chance is a percentage. The draw lies in [0, 100), so a chance of 100 always
                    // passes and a chance of 0 never does.
                    if (random.nextDouble(100D) >= reward.chance()) {
                        continue;
                    }
                    for (String command : reward.commands()) {
                        // With auto-redeem on and the player online, the command runs now.
                        // Otherwise it is queued with placeholders already filled, so the rank and
                        // damage shown are fixed at this moment.
                        if (getRuntimeConfig().isRewardAutoRedeem()
                                && server.getPlayerList().getPlayer(entry.playerId) != null) {
                            runCommand(server, command, boss, entry, rank);
                        } else if (rewardStore != null) {
                            rewardStore.queue(entry.playerId, placeholders(command, boss, entry, rank));
                        }
                    }
                }
                rank++;
            }
        }

        /**
         * Rank 2 looks up "second", then "2", then "all". Rank 5 looks up "5" twice, then "all".
         * The "all" list is used only when no rank-specific list exists, never added to one.
         */
        private List<RaidBossConfig.RewardCommand> rewardsForRank(int rank) {
            Map<String, List<RaidBossConfig.RewardCommand>> rewards = boss.rewardsByRank();
            String key = switch (rank) {
                case 1 -> "first";
                case 2 -> "second";
                case 3 -> "third";
                default -> String.valueOf(rank);
            };
            List<RaidBossConfig.RewardCommand> byName = rewards.get(key);
            if (byName != null) {
                return byName;
            }
            List<RaidBossConfig.RewardCommand> byNumber = rewards.get(String.valueOf(rank));
            if (byNumber != null) {
                return byNumber;
            }
            return rewards.getOrDefault("all", List.of());
        }

        /**
         * Progress is the remaining pool over the configured pool. For example, hp 170 with shield
         * 0 out of 200 plus 50 gives 0.68. The total is at least 1, so a config with no hp and no
         * shield cannot divide by zero.
         */
        private void updateBossBar(MinecraftServer server) {
            double total = Math.max(1D, boss.hp() + boss.shieldHp());
            double current = Math.max(0D, hp + shield);
            bossBar.setName(Texts.component(barTitle()));
            bossBar.setProgress((float) Math.max(0D, Math.min(1D, current / total)));
            if (server != null) {
                // Each update adds every online player, so players who log in during the raid get
                // the bar at the next update.
                server.getPlayerList().getPlayers().forEach(bossBar::addPlayer);
            }
        }

        private String barTitle() {
            // The shield part only appears while shield remains. Rounded values give text such as
            // "HP 170/200 Shield 30".
            String shieldText = shield > 0 ? " Shield " + Math.round(shield) : "";
            return "&c" + boss.displayName() + " &fHP " + Math.round(hp) + "/" + boss.hp() + shieldText;
        }
    }

    /**
     * Running damage total for one player, used for ranking and for the %damage% placeholder. The
     * name is never null.
     */
    private static final class DamageEntry {
        private final UUID playerId;
        private final String name;
        private double damage;

        DamageEntry(UUID playerId, String name) {
            this.playerId = playerId;
            this.name = name == null ? "" : name;
        }
    }
}
