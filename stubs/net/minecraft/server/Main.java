// Stand-in for the dedicated server, not the real one: it starts the mod as the loader and the server do, then
// reads console lines from standard input (see README.md) and ticks once after each.
package net.minecraft.server;

import com.garlavel.pokebossraid.PokeBossRaidMod;
import com.mojang.authlib.GameProfile;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.battles.AttackEvent;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class Main {
    private static MinecraftServer server;

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("--gameDir")) {
            FMLPaths.setGameDir(Path.of(args[1]));
        }
        IEventBus modBus = BusBuilder.builder().build();
        new PokeBossRaidMod(modBus);
        modBus.post(new FMLCommonSetupEvent()).runQueuedWork();
        server = new MinecraftServer();
        // Posted only once, before the server starts. On the real server, NeoForge posts this
        // event again whenever commands are rebuilt, as on a data pack reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            handle(line.stripLeading());
            // Ticks once per console line, and the wait line ticks every 50 ms. The real server
            // ticks on its own about twenty times a second, so here timers advance only with
            // input.
            server.tick();
        }
        // Only the stopping event is posted. The real server also posts ServerStoppedEvent once it
        // has shut down.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
    }

    private static void handle(String line) throws InterruptedException {
        String[] words = line.split("\\s+");
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(1));
        } else if (words.length > 1 && line.startsWith("tab /")) {
            String partial = line.substring(5);
            System.out.println("[Server] suggestions: " + String.join(", ",
                    server.getCommands().getDispatcher().getCompletionSuggestions(partial, server.createCommandSourceStack())));
        } else if (words.length == 2 && words[0].equals("op")) {
            player(words[1]).permissionLevel = 4;
        } else if (words.length >= 5 && words[0].equals("goto")) {
            ServerLevel level = words.length > 5
                    ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[5])))
                    : server.overworld();
            player(words[1]).teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Set.of(), 0F, 0F);
        } else if (words.length == 2 && words[0].equals("battle")) {
            battle(player(words[1]));
        } else if (words.length == 3 && words[0].equals("attack")) {
            attack(player(words[1]), Double.parseDouble(words[2]));
        } else if (words.length == 2 && words[0].equals("flee")) {
            BattleController battle = BattleRegistry.getBattle(player(words[1]));
            if (battle != null) {
                battle.endBattle(BattleEndCause.NORMAL);
            }
        } else if (words.length == 2 && words[0].equals("wait")) {
            for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000); System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                server.tick();
            }
        } else if (words.length > 1 && words[1].startsWith("/")) {
            ServerPlayer player = player(words[0]);
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.substring(line.indexOf('/') + 1));
        } else {
            System.out.println("[server] unknown line: " + line);
        }
    }

    /** The named player, logged in at the overworld spawn with one Pokemon the first time it is named. */
    private static ServerPlayer player(String name) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.teleportTo(spawn.getX(), spawn.getY(), spawn.getZ());
        StorageProxy.getPartyNow(player).add(PokemonFactory.create(PixelmonSpecies.fromNameOrDex("pikachu").orElseThrow()));
        // The player joins the player list but is never added to its level's entities, so
        // getAllEntities never returns players here. The real level does list them.
        server.getPlayerList().getPlayers().add(player);
        System.out.println("[server] " + name + " joined the game");
        return player;
    }

    /** As a click on the nearest wild Pokemon would start a battle. */
    private static void battle(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        PixelmonEntity wild = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(entity -> entity instanceof PixelmonEntity)
                .map(entity -> (PixelmonEntity) entity)
                .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (wild == null) {
            System.out.println("[server] no Pokemon near " + player.getGameProfile().getName());
            return;
        }
        BattleParticipant[] teamOne = {new PlayerParticipant(player)};
        BattleParticipant[] teamTwo = {new WildPixelmonParticipant(true, new PixelmonEntity[]{wild})};
        BattleController battle = new BattleController(teamOne, teamTwo, level.registryAccess());
        if (BattleRegistry.performPreBattleChecksAndEvents(battle, teamOne, teamTwo)) {
            BattleRegistry.registerBattle(battle);
        }
    }

    /** The player's Pokemon hits its opponent: the damage event first, then what is left of the damage. */
    private static void attack(ServerPlayer player, double damage) {
        BattleController battle = BattleRegistry.getBattle(player);
        if (battle == null) {
            System.out.println("[server] " + player.getGameProfile().getName() + " is in no battle");
            return;
        }
        boolean first = battle.teamOne[0].getEntity() == player;
        PixelmonWrapper user = (first ? battle.teamOne : battle.teamTwo)[0].active;
        PixelmonWrapper target = (first ? battle.teamTwo : battle.teamOne)[0].active;
        AttackEvent.Damage event = Pixelmon.EVENT_BUS.post(new AttackEvent.Damage(battle, user, target, damage));
        target.setHealth(target.getHealth() - (int) Math.round(event.damage));
        System.out.println("[server] " + target.getOriginalPokemon().getDisplayName() + " HP " + target.getHealth() + "/" + target.getMaxHealth());
    }
}
