/*
 * Copies the bundled default config files from the classpath into the config folder, skipping any
 * file that already exists so that user edits are kept. Any exception is logged and swallowed, and
 * files copied before the failure stay in place.
 */
package com.garlavel.pokebossraid.bootstrap;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.slf4j.Logger;

public final class DefaultConfigInstaller {
	private static final String ROOT = "/defaults/pokebossraid/";
	private static final List<String> FILES = List.of(
			"config.yml",
			"message.yml",
			"spawn.yml",
			"webhook.yml",
			"data/default.yml"
	);

	private DefaultConfigInstaller() {
	}

	public static void bootstrap(Path configRoot, Logger logger) {
		if (configRoot == null) {
			return;
		}
		try {
			Files.createDirectories(configRoot.resolve("data"));
			for (String file : FILES) {
				copyIfMissing(file, configRoot.resolve(file));
			}
		} catch (Exception ex) {
			if (logger != null) {
				logger.error("Failed to install PokeBossRaid default config files", ex);
			}
		}
	}

	private static void copyIfMissing(String resourceName, Path destination) throws Exception {
		if (Files.exists(destination)) {
			return;
		}
		// This is needed for data/default.yml, whose parent folder lies below the config root.
		Files.createDirectories(destination.getParent());
		try (InputStream in = DefaultConfigInstaller.class.getResourceAsStream(ROOT + resourceName)) {
			// A resource missing from the jar is skipped without any message. REPLACE_EXISTING
			// only matters if the file appears between the exists check and the copy.
			if (in != null) {
				Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
