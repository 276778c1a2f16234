/*
 * Holds one loaded set of settings. The constructor clamps party size and join range to at least
 * 1, copies messages into an unmodifiable map and uses default webhook settings in place of null.
 * defaults() supplies the values used before config is loaded.
 */
package com.garlavel.pokebossraid.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable runtime config snapshot.
 */
public final class RuntimeConfig {
	private final boolean partyEnabled;
	private final int partyMaxMembers;
	private final int joinCommandRange;
	private final boolean rewardAutoRedeem;
	private final boolean rewardRequireEmptySlot;
	private final boolean rewardDebugLog;
	private final Map<String, String> messages;
	private final WebhookSettings webhook;

	public RuntimeConfig(
			boolean partyEnabled,
			int partyMaxMembers,
			int joinCommandRange,
			boolean rewardAutoRedeem,
			boolean rewardRequireEmptySlot,
			boolean rewardDebugLog,
			Map<String, String> messages,
			WebhookSettings webhook
	) {
		this.partyEnabled = partyEnabled;
		// A value of 0 or -5 becomes 1, so a party can never have zero capacity.
		this.partyMaxMembers = Math.max(1, partyMaxMembers);
		this.joinCommandRange = Math.max(1, joinCommandRange);
		this.rewardAutoRedeem = rewardAutoRedeem;
		this.rewardRequireEmptySlot = rewardRequireEmptySlot;
		this.rewardDebugLog = rewardDebugLog;
		// Copying keeps later changes to the caller's map out of this snapshot. A null map becomes
		// an empty one, so message() never needs a null check.
		this.messages = Collections.unmodifiableMap(new HashMap<>(messages == null ? Map.of() : messages));
		this.webhook = webhook == null ? WebhookSettings.defaults() : webhook;
	}

	public static RuntimeConfig defaults() {
		return new RuntimeConfig(
				true,
				3,
				10,
				true,
				true,
				false,
				Map.of(),
				WebhookSettings.defaults()
		);
	}

	public boolean isPartyEnabled() {
		return partyEnabled;
	}

	public int getPartyMaxMembers() {
		return partyMaxMembers;
	}

	public int getJoinCommandRange() {
		return joinCommandRange;
	}

	public boolean isRewardAutoRedeem() {
		return rewardAutoRedeem;
	}

	public boolean isRewardRequireEmptySlot() {
		return rewardRequireEmptySlot;
	}

	public boolean isRewardDebugLog() {
		return rewardDebugLog;
	}

	public WebhookSettings getWebhook() {
		return webhook;
	}

	/**
	 * A blank entry counts as missing: a key mapped to whitespace returns the fallback, so
	 * blanking a message in the file restores the built-in text.
	 */
	public String message(String key, String fallback) {
		String text = messages.get(key);
		return text == null || text.isBlank() ? fallback : text;
	}
}
