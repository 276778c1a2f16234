package com.garlavel.pokebossraid.util;

import net.minecraft.network.chat.Component;

public final class Texts {
	private Texts() {
	}

	/**
	 * Turns the &amp; colour and format codes of config texts into the section-sign codes that
	 * Minecraft reads; any other &amp; stays as written.
	 */
	public static Component component(String text) {
		return Component.literal(text == null ? "" : text.replaceAll("&([0-9a-fk-or])", "\u00a7$1"));
	}
}
