/*
 * Builds the /pokebossraid command tree with Brigadier. Reload, spawn and delete need permission
 * level 2; next, join, tp, reward and the party subcommands have no such check. Each handler calls
 * RaidService or PartyService, sends the result's message to the command source through
 * Texts.component, and returns 1 on success or 0 on failure as the command result. Raid commands
 * receive the caller as a ServerPlayer, or null when run from a non-player source. Party commands
 * receive a name string instead.
 */
package com.garlavel.pokebossraid.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.garlavel.pokebossraid.PokeBossRaidMod;
import com.garlavel.pokebossraid.party.PartyService;
import com.garlavel.pokebossraid.raid.RaidService;
import com.garlavel.pokebossraid.util.Texts;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public final class PokeBossRaidCommands {
	private PokeBossRaidCommands() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("pokebossraid")
				.then(Commands.literal("reload")
						.requires(source -> source.hasPermission(2))
						.executes(ctx -> reload(ctx.getSource())))
				.then(Commands.literal("next")
						.executes(ctx -> send(ctx.getSource(), RaidService.nextPlanInfo())))
				.then(Commands.literal("spawn")
						.requires(source -> source.hasPermission(2))
						.then(Commands.argument("boss", StringArgumentType.word())
								// this function just show raid bosses hints to players
								.suggests((ctx, builder) -> {
									RaidService.getBossSuggestions().forEach(builder::suggest);
									return builder.buildFuture();
								})
								.executes(ctx -> send(ctx.getSource(), RaidService.spawnManual(ctx.getSource(), StringArgumentType.getString(ctx, "boss"))))))
				.then(Commands.literal("delete")
						.requires(source -> source.hasPermission(2))
						.executes(ctx -> send(ctx.getSource(), RaidService.deleteActiveRaid())))
				.then(Commands.literal("join")
						.executes(ctx -> send(ctx.getSource(), RaidService.joinRaid(player(ctx.getSource())))))
				.then(Commands.literal("tp")
						.executes(ctx -> send(ctx.getSource(), RaidService.teleportToRaid(player(ctx.getSource())))))
				.then(Commands.literal("reward")
						.executes(ctx -> send(ctx.getSource(), RaidService.redeemRewards(player(ctx.getSource())))))
				.then(Commands.literal("party")
						.then(Commands.literal("create")
								.executes(ctx -> sendParty(ctx.getSource(), PartyService.createParty(playerName(ctx.getSource())))))
						.then(Commands.literal("leave")
								.executes(ctx -> sendParty(ctx.getSource(), PartyService.leave(playerName(ctx.getSource())))))
						.then(Commands.literal("invite")
								.then(Commands.argument("player", StringArgumentType.word())
										.executes(ctx -> sendParty(ctx.getSource(),
												PartyService.invite(playerName(ctx.getSource()), StringArgumentType.getString(ctx, "player"))))))
						.then(Commands.literal("accept")
								.then(Commands.argument("leader", StringArgumentType.word())
										.executes(ctx -> sendParty(ctx.getSource(),
												PartyService.acceptInvite(playerName(ctx.getSource()), StringArgumentType.getString(ctx, "leader"))))))
						.then(Commands.literal("info")
								.executes(ctx -> partyInfo(ctx.getSource())))));
	}

	/**
	 * The success text can be overridden with the reload_success message key. The failure text is
	 * fixed and is not read from config.
	 */
	private static int reload(CommandSourceStack source) {
		boolean ok = PokeBossRaidMod.reloadAll();
		source.sendSystemMessage(Texts.component(ok
				? PokeBossRaidMod.message("reload_success", "&aPokeBossRaid reloaded.")
				: "&cReload failed. See console log."));
		return ok ? 1 : 0;
	}

	private static int send(CommandSourceStack source, RaidService.Result result) {
		source.sendSystemMessage(Texts.component(result.message()));
		return result.success() ? 1 : 0;
	}

	private static int sendParty(CommandSourceStack source, PartyService.Result result) {
		source.sendSystemMessage(Texts.component(result.message()));
		return result.success() ? 1 : 0;
	}

	/**
	 * Always returns 1. Whether the caller is in a party shows only in the text returned by
	 * describe.
	 */
	private static int partyInfo(CommandSourceStack source) {
		source.sendSystemMessage(Texts.component(PartyService.describe(playerName(source))));
		return 1;
	}

	/**
	 * getPlayerOrException throws when the source is not a player, for example the server console.
	 * That case is turned into null for the services.
	 */
	private static ServerPlayer player(CommandSourceStack source) {
		try {
			return source.getPlayerOrException();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A non-player source falls back to its text name, so party commands run from the console act
	 * under that name.
	 */
	private static String playerName(CommandSourceStack source) {
		ServerPlayer player = player(source);
		return player == null ? source.getTextName() : player.getGameProfile().getName();
	}
}
