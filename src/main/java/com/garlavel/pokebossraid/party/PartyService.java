/*
 * Keeps parties and pending invites in two static maps, and every public method of the service is
 * synchronized on the class. configure installs suppliers that are read again on each call, so
 * their current values for the on/off switch and the size cap always apply. A player creates a
 * party and leads it, the leader invites, and the invited player accepts into the shared member
 * list. leave drops a member, or disbands the whole party with its invites when the leader leaves.
 * Each action returns a Result whose message carries & colour codes.
 */
package com.garlavel.pokebossraid.party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.slf4j.Logger;

/**
 * In-memory parties keyed by lower-cased player name; a party is its member list in join order,
 * the leader first, shared by all its members' keys.
 */
public final class PartyService {
	/**
	 * One shared Result returned by every action while the switch is off; describe returns only
	 * its message.
	 */
	private static final Result DISABLED = Result.fail("&cThe party system is disabled.");
	private static final String NO_PARTY = "&cYou are not in a party.";
	/**
	 * Every member's key maps to the same List instance, so a join through the leader's entry is
	 * seen from every member's key; element 0 is the leader.
	 */
	private static final Map<String, List<String>> PARTIES = new HashMap<>();
	/** Invited player's key to the inviting leader's key. */
	private static final Map<String, String> INVITES = new HashMap<>();
	private static BooleanSupplier enabled = () -> true;
	/**
	 * Defaults in force until configure runs; logger stays null until then, hence the null checks
	 * before each log line.
	 */
	private static IntSupplier maxMembers = () -> 3;
	private static Logger logger;

	private PartyService() {
	}

	public static synchronized void configure(BooleanSupplier enabled, IntSupplier maxMembers, Logger logger) {
		PartyService.enabled = enabled;
		PartyService.maxMembers = maxMembers;
		PartyService.logger = logger;
	}

	public static synchronized Result createParty(String player) {
		if (!enabled.getAsBoolean()) {
			return DISABLED;
		}
		if (PARTIES.containsKey(key(player))) {
			return Result.fail("&cYou are already in a party.");
		}
		// A mutable copy, because List.of is immutable and acceptInvite appends to this list.
		PARTIES.put(key(player), new ArrayList<>(List.of(player)));
		if (logger != null) {
			logger.info("Party created by {}", player);
		}
		return Result.ok("&aParty created.");
	}

	public static synchronized Result invite(String leader, String target) {
		if (!enabled.getAsBoolean()) {
			return DISABLED;
		}
		List<String> party = PARTIES.get(key(leader));
		// Non-leaders also have an entry, so leadership is tested against element 0: Misty in
		// Ash's party finds Ash there and is refused.
		if (party == null || !key(party.get(0)).equals(key(leader))) {
			return Result.fail("&cOnly a party leader can invite.");
		}
		if (key(target).equals(key(leader))) {
			return Result.fail("&cYou cannot invite yourself.");
		}
		if (PARTIES.containsKey(key(target))) {
			return Result.fail("&c" + target + " is already in a party.");
		}
		// The size is checked again on accept, because the party can fill between invite and
		// accept.
		if (party.size() >= maxMembers.getAsInt()) {
			return Result.fail("&cYour party is full.");
		}
		// One invite per target: a later invite from another leader replaces the earlier one.
		INVITES.put(key(target), key(leader));
		return Result.ok("&aInvited " + target + ".");
	}

	/** Invites are dropped when their leader disbands, so a pending invite always names a current leader. */
	public static synchronized Result acceptInvite(String player, String leader) {
		if (!enabled.getAsBoolean()) {
			return DISABLED;
		}
		// Compares keys, so accepting "ASH" matches an invite from Ash; with no invite the map
		// gives null and equals is false.
		if (!key(leader).equals(INVITES.get(key(player)))) {
			return Result.fail("&cNo invite from " + leader + ".");
		}
		if (PARTIES.containsKey(key(player))) {
			return Result.fail("&cYou are already in a party.");
		}
		List<String> party = PARTIES.get(key(leader));
		if (party.size() >= maxMembers.getAsInt()) {
			return Result.fail("&cThat party is full.");
		}
		// The invite is consumed only once every check has passed, so a refusal for a full party
		// leaves it pending.
		INVITES.remove(key(player));
		party.add(player);
		PARTIES.put(key(player), party);
		return Result.ok("&aYou joined " + party.get(0) + "'s party.");
	}

	public static synchronized Result leave(String player) {
		if (!enabled.getAsBoolean()) {
			return DISABLED;
		}
		List<String> party = PARTIES.get(key(player));
		if (party == null) {
			return Result.fail(NO_PARTY);
		}
		if (!key(party.get(0)).equals(key(player))) {
			// A plain member leaves the shared list and loses only their own key; the party goes
			// on.
			party.removeIf(member -> key(member).equals(key(player)));
			PARTIES.remove(key(player));
			return Result.ok("&aYou left the party.");
		}
		// The leader removes every member's key, their own included, and the invites naming them,
		// which keeps the pending-invite rule of acceptInvite.
		party.forEach(member -> PARTIES.remove(key(member)));
		INVITES.values().removeIf(key(player)::equals);
		if (logger != null) {
			logger.info("Party of {} disbanded", party.get(0));
		}
		return Result.ok("&aParty disbanded.");
	}

	public static synchronized String describe(String player) {
		if (!enabled.getAsBoolean()) {
			return DISABLED.message();
		}
		List<String> party = PARTIES.get(key(player));
		if (party == null) {
			return NO_PARTY;
		}
		// With the default cap of 3 this prints, for example, "Party of Ash: Ash, Misty, Brock
		// (3/3)".
		return "Party of " + party.get(0) + ": " + String.join(", ", party) + " (" + party.size() + "/" + maxMembers.getAsInt() + ")";
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	public record Result(boolean success, String message) {
		public static Result ok(String message) {
			return new Result(true, message);
		}

		public static Result fail(String message) {
			return new Result(false, message);
		}
	}
}
