package com.garlavel.pokebossraid;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The stand-in server (net.minecraft.server.Main) in its own JVM on a game directory, fed console
 * lines as a server owner types them.
 */
public final class ServerSession implements AutoCloseable {
	private final Process process;
	private final Writer input;
	/**
	 * StringBuffer because the reader thread appends while the test thread reads.
	 */
	private final StringBuffer output = new StringBuffer();
	private int syncs;

	public ServerSession(Path gameDir) throws IOException {
		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "net.minecraft.server.Main", "--gameDir", gameDir.toString())
				.redirectErrorStream(true).start();
		input = process.outputWriter();
		// Draining the output keeps the server from blocking on a full pipe.
		Thread.ofVirtual().start(() -> process.inputReader().lines().forEach(line -> output.append(line).append('\n')));
	}

	/**
	 * Sends the lines, then a console say that marks their end, and returns all that they printed.
	 */
	public String send(String... lines) throws Exception {
		int from = output.length();
		// "ran: say sync N" minus its first five characters is "say sync N", sent as a command;
		// the counter keeps an earlier marker from matching.
		String marker = "ran: say sync " + ++syncs;
		input.write(String.join("\n", lines) + "\n/" + marker.substring(5) + "\n");
		input.flush();
		// Polls every 20 ms for up to 20 seconds and fails at once if the server has exited.
		for (long deadline = System.currentTimeMillis() + 20000; output.indexOf(marker, from) < 0; Thread.sleep(20)) {
			if (System.currentTimeMillis() > deadline || !process.isAlive()) {
				fail("No end of " + String.join(" | ", lines) + " in:\n" + output);
			}
		}
		// Cuts at the start of the marker's line, so that line is left out.
		return output.substring(from, output.lastIndexOf("\n", output.indexOf(marker, from)) + 1);
	}

	public static void write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	@Override
	public void close() throws Exception {
		// Waits for the server to stop, without a time limit.
		input.write("stop\n");
		input.flush();
		process.waitFor();
	}
}
