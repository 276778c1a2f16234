/*
 * Connects the raid mod to NeoForge. The constructor records one static instance and the config
 * folder, then subscribes this object to the mod bus and the game event bus. Common setup installs
 * default files, loads config, configures the party and raid services and registers a Pixelmon
 * event handler. Server start, stop and tick events are forwarded to RaidService. Static accessors
 * read config through the instance and fall back to defaults until setup has run, so callers never
 * receive null.
 */
package com.garlavel.pokebossraid;

import com.mojang.logging.LogUtils;
import com.garlavel.pokebossraid.bootstrap.DefaultConfigInstaller;
import com.garlavel.pokebossraid.command.PokeBossRaidCommands;
import com.garlavel.pokebossraid.config.ModConfigService;
import com.garlavel.pokebossraid.config.RuntimeConfig;
import com.garlavel.pokebossraid.party.PartyService;
import com.garlavel.pokebossraid.raid.RaidPixelmonEventHandler;
import com.garlavel.pokebossraid.raid.RaidService;
import com.pixelmonmod.pixelmon.Pixelmon;

import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod("pokebossraid")
public final class PokeBossRaidMod {
	public static final String MOD_ID = "pokebossraid";
	public static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Volatile so that static readers on other threads see the assignment made in the constructor.
	 * Each accessor copies it into a local once, so the null check and the later use see the same
	 * object.
	 */
	private static volatile PokeBossRaidMod instance;
	private final Path configRoot;
	/**
	 * Stays null until common setup runs. Both static accessors treat null here as "not ready
	 * yet".
	 */
	private ModConfigService configService;

	public PokeBossRaidMod(IEventBus modEventBus) {
		instance = this;
		this.configRoot = FMLPaths.CONFIGDIR.get().resolve("pokebossraid");

		modEventBus.addListener(this::commonSetup);
		NeoForge.EVENT_BUS.register(this);
	}

	private void commonSetup(final FMLCommonSetupEvent event) {
		// The steps must run in this order: defaults are copied before the config service reads
		// them, and config is loaded before the party and raid services are set up to query it.
		event.enqueueWork(() -> {
			DefaultConfigInstaller.bootstrap(configRoot, LOGGER);
			this.configService = new ModConfigService(configRoot, LOGGER);
			this.configService.reload();
			// Suppliers are passed instead of values. Each one calls getConfig when invoked, so a
			// later reload can change party limits without reconfiguring PartyService.
			PartyService.configure(() -> getConfig().isPartyEnabled(), () -> getConfig().getPartyMaxMembers(), LOGGER);
			RaidService.initialize(configRoot, PokeBossRaidMod::getConfig, LOGGER);
			Pixelmon.EVENT_BUS.register(new RaidPixelmonEventHandler());
			LOGGER.info("PokeBossRaid 1.21.1 initialized.");
		});
	}

	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		PokeBossRaidCommands.register(event.getDispatcher());
	}

	@SubscribeEvent
	public void onServerStarting(ServerStartingEvent event) {
		RaidService.onServerStarting(event.getServer());
	}

	@SubscribeEvent
	public void onServerStopping(ServerStoppingEvent event) {
		RaidService.onServerStopping();
	}

	@SubscribeEvent
	public void onServerTick(ServerTickEvent.Post event) {
		RaidService.onServerTick(event.getServer());
	}

	/**
	 * Returns false if setup has not run yet or if any step throws. Default files are reinstalled
	 * first, so a deleted file is restored before the config is reread, and the raid service
	 * reloads last.
	 */
	public static boolean reloadAll() {
		PokeBossRaidMod mod = instance;
		if (mod == null || mod.configService == null) {
			return false;
		}
		try {
			DefaultConfigInstaller.bootstrap(mod.configRoot, LOGGER);
			mod.configService.reload();
			RaidService.reload();
			return true;
		} catch (Exception ex) {
			LOGGER.error("Reload failed", ex);
			return false;
		}
	}

	/**
	 * Before setup finishes, this returns a fresh defaults() object: party on, 3 members, join
	 * range 10.
	 */
	public static RuntimeConfig getConfig() {
		PokeBossRaidMod mod = instance;
		if (mod == null || mod.configService == null) {
			return RuntimeConfig.defaults();
		}
		return mod.configService.getConfig();
	}

	public static String message(String key, String fallback) {
		return getConfig().message(key, fallback);
	}
}
