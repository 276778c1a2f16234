package com.garlavel.pokebossraid.config;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads config.yml, message.yml and webhook.yml into a new RuntimeConfig snapshot on each reload.
 */
public final class ModConfigService {
	private final Path configRoot;
	private final Logger logger;
	/**
	 * volatile so a reload on one thread is seen whole by readers on others; reload swaps in a new
	 * snapshot and never changes the old one.
	 */
	private volatile RuntimeConfig config = RuntimeConfig.defaults();

	public ModConfigService(Path configRoot, Logger logger) {
		this.configRoot = configRoot;
		this.logger = logger;
	}

	public RuntimeConfig getConfig() {
		return config;
	}

	/**
	 * A missing or unreadable file keeps the defaults for its part, and a missing key takes the
	 * value of RuntimeConfig.defaults().
	 */
	public void reload() {
		RuntimeConfig defaults = RuntimeConfig.defaults();
		Map<String, Object> main = readYaml(configRoot.resolve("config.yml"), logger);
		Map<String, Object> party = section(main, "party");
		Map<String, Object> reward = section(main, "reward");
		Map<String, Object> webhook = readYaml(configRoot.resolve("webhook.yml"), logger);
		Map<String, String> messages = new HashMap<>();
		// Null entries are dropped and other values become text, so a number written as a message
		// reads as its digits.
		readYaml(configRoot.resolve("message.yml"), logger).forEach((key, text) -> {
			if (text != null) {
				messages.put(key, String.valueOf(text));
			}
		});
		// Every file is read before this single assignment, so a reader never sees a half-loaded
		// config.
		this.config = new RuntimeConfig(
				value(party, "enabled", defaults.isPartyEnabled()),
				value(party, "max_members", defaults.getPartyMaxMembers()),
				value(main, "join_command_range", defaults.getJoinCommandRange()),
				value(reward, "auto_redeem", defaults.isRewardAutoRedeem()),
				value(reward, "require_empty_slot", defaults.isRewardRequireEmptySlot()),
				value(reward, "debug_log", defaults.isRewardDebugLog()),
				messages,
				new WebhookSettings(value(webhook, "enabled", defaults.getWebhook().isEnabled()),
						value(webhook, "url", defaults.getWebhook().getUrl())));
	}

	/**
	 * The top-level map of a YAML file; empty, after a log line, when the file is missing,
	 * unreadable or not a map.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> readYaml(Path file, Logger logger) {
		if (!Files.isRegularFile(file)) {
			logger.warn("Config file {} is missing; its defaults apply", file);
			return Map.of();
		}
		try (Reader reader = Files.newBufferedReader(file)) {
			Object data = new Yaml().load(reader);
			// An empty file loads as null and comes back as an empty map without a warning.
			if (data instanceof Map<?, ?> map) {
				return (Map<String, Object>) map;
			}
			if (data != null) {
				logger.warn("Config file {} does not hold a map; its defaults apply", file);
			}
		} catch (Exception ex) {
			logger.error("Failed to read config file {}; its defaults apply: {}", file, ex.getMessage());
		}
		return Map.of();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> section(Map<String, Object> map, String key) {
		// A section that is missing or not a map gives an empty map, so all of its keys take their
		// defaults.
		return map.get(key) instanceof Map<?, ?> section ? (Map<String, Object>) section : Map.of();
	}

	/**
	 * A value of the fallback's type, else the fallback; numbers are read as whole numbers.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T value(Map<String, Object> map, String key, T fallback) {
		Object value = map.get(key);
		// YAML gives Integer, Long or Double by how a number is written, so any Number is accepted
		// and cut to an int: 5.9 becomes 5.
		if (fallback instanceof Integer && value instanceof Number number) {
			return (T) Integer.valueOf(number.intValue());
		}
		// A value of another type falls back, so "true" in quotes is ignored for a boolean key.
		return fallback.getClass().isInstance(value) ? (T) value : fallback;
	}
}
