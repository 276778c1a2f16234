/*
 * Checks config loading in two ways. First, end to end, through a server process driven by console
 * lines. Second, directly on ModConfigService with files written to a temporary folder, so a
 * missing file, a missing key and malformed YAML each keep the defaults.
 */
package com.garlavel.pokebossraid.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlavel.pokebossraid.ServerSession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class ConfigTest {
	@TempDir
	Path dir;

	@Test
	void reloadReadsEditedMessagesAndNeedsPermission() throws Exception {
		Path messages = dir.resolve("config/pokebossraid/message.yml");
		try (ServerSession server = new ServerSession(dir)) {
			// An empty send waits for the server to answer a first command, so the message.yml
			// read next is in place.
			server.send();
			Files.writeString(messages, Files.readString(messages)
					.replaceFirst("reload_success: .*", "reload_success: \"&bRaids reloaded\"")
					.replaceFirst("reward_fail_no_boss_reward: .*", "reward_fail_no_boss_reward: \"\""));
			// The console reload picks up the edited text; Ash lacks permission, so reload is
			// unknown to him; the emptied reward message falls back to its built-in text.
			String out = server.send("/pokebossraid reload", "Ash /pokebossraid reload", "Ash /pokebossraid reward");
			assertTrue(out.contains("[Server] \u00a7bRaids reloaded"), out);
			assertTrue(out.contains("[Ash] Unknown or incomplete command: pokebossraid reload"), out);
			assertTrue(out.contains("[Ash] \u00a7cNo pending raid reward."), out);
		}
	}

	@Test
	void missingFilesAndKeysKeepTheDefaults() throws Exception {
		// Files go straight into the temporary folder, which serves as the config root here;
		// join_command_range is absent, so its default of 10 applies.
		ServerSession.write(dir.resolve("config.yml"), "party:\n  max_members: 5\nreward: {auto_redeem: false}\n");
		// An unclosed flow sequence makes the YAML fail to load; readYaml logs it and returns an
		// empty map, so the webhook stays disabled.
		ServerSession.write(dir.resolve("webhook.yml"), "enabled: [true\n");
		ModConfigService service = new ModConfigService(dir, LoggerFactory.getLogger(ConfigTest.class));
		service.reload();
		RuntimeConfig config = service.getConfig();
		assertEquals(5, config.getPartyMaxMembers());
		assertFalse(config.isRewardAutoRedeem());
		assertTrue(config.isPartyEnabled());
		assertEquals(10, config.getJoinCommandRange());
		assertFalse(config.getWebhook().isEnabled());
		// With no message.yml, the message map is empty and the fallback is returned.
		assertEquals("fallback", config.message("reload_success", "fallback"));
	}
}
