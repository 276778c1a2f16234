/*
 * Holds a webhook on/off flag and its target URL, which is trimmed on construction and stored as
 * empty when null.
 */
package com.garlavel.pokebossraid.config;

public final class WebhookSettings {
	private final boolean enabled;
	private final String url;

	public WebhookSettings(boolean enabled, String url) {
		this.enabled = enabled;
		this.url = url == null ? "" : url.trim();
	}

	public static WebhookSettings defaults() {
		return new WebhookSettings(false, "");
	}

	/**
	 * Both conditions must hold: enabled with a URL of only spaces trims to empty, so this returns
	 * false.
	 */
	public boolean isConfigured() {
		return enabled && !url.isEmpty();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getUrl() {
		return url;
	}
}
