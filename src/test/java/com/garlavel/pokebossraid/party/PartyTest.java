/*
 * Drives party commands through a server process. Each line is either a player name followed by a
 * command or a bare console command. Checks are made against the chat lines echoed for each
 * sender, so the tests cover case-insensitive names, leaving, disbanding, refusals, and a reload
 * that turns the feature off.
 */
package com.garlavel.pokebossraid.party;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlavel.pokebossraid.ServerSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartyTest {
	@TempDir
	Path dir;

	@Test
	void playersFormAndLeaveAParty() throws Exception {
		try (ServerSession server = new ServerSession(dir)) {
			// Names in the wrong case ("misty", "ASH") exercise the lower-cased keys; Brock
			// creates and leaves alone, which disbands his party and frees him to accept Ash's
			// invite later.
			String out = server.send("Ash /pokebossraid party create", "Ash /pokebossraid party invite misty",
					"Misty /pokebossraid party accept ASH", "Brock /pokebossraid party create", "Brock /pokebossraid party leave",
					"Ash /pokebossraid party invite Brock", "Brock /pokebossraid party accept Ash", "Brock /pokebossraid party info",
					"Misty /pokebossraid party leave", "Ash /pokebossraid party leave", "Brock /pokebossraid party info",
					"/pokebossraid party create", "/pokebossraid party info");
			assertTrue(out.contains("[Misty] \u00a7aYou joined Ash's party."), out);
			// No config sets a cap, so the default of 3 shows as 3/3.
			assertTrue(out.contains("[Brock] Party of Ash: Ash, Misty, Brock (3/3)"), out);
			assertTrue(out.contains("[Misty] \u00a7aYou left the party."), out);
			assertTrue(out.contains("[Ash] \u00a7aParty disbanded."), out);
			// Misty has left and Ash has disbanded, so Brock has no party either.
			assertTrue(out.contains("[Brock] \u00a7cYou are not in a party."), out);
			// The console can form a party too and is listed under the name Server.
			assertTrue(out.contains("[Server] Party of Server: Server (1/3)"), out);
		}
	}

	@Test
	void refusalsFollowTheConfig() throws Exception {
		ServerSession.write(dir.resolve("config/pokebossraid/config.yml"), "party: {max_members: 2}\n");
		try (ServerSession server = new ServerSession(dir)) {
			// Misty accepts with no invite, then invites while not a leader; Ash invites "ash",
			// which is himself; accepting Misty fills the cap of 2, so inviting Brock fails; Ash's
			// second create hits the already-in-a-party check.
			String out = server.send("Ash /pokebossraid party create", "Misty /pokebossraid party accept Ash",
					"Misty /pokebossraid party invite Brock", "Ash /pokebossraid party invite ash", "Ash /pokebossraid party invite Misty",
					"Misty /pokebossraid party accept Ash", "Ash /pokebossraid party invite Brock", "Ash /pokebossraid party create");
			assertTrue(out.contains("[Misty] \u00a7cNo invite from Ash."), out);
			assertTrue(out.contains("[Misty] \u00a7cOnly a party leader can invite."), out);
			assertTrue(out.contains("[Ash] \u00a7cYou cannot invite yourself."), out);
			assertTrue(out.contains("[Ash] \u00a7cYour party is full."), out);
			assertTrue(out.contains("[Ash] \u00a7cYou are already in a party."), out);
			// After the reload the switch is read as false, so even a fresh create is refused.
			ServerSession.write(dir.resolve("config/pokebossraid/config.yml"), "party: {enabled: false}\n");
			out = server.send("/pokebossraid reload", "Brock /pokebossraid party create");
			assertTrue(out.contains("[Brock] \u00a7cThe party system is disabled."), out);
		}
	}
}
