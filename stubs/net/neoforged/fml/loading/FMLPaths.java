// Stand-in for NeoForge's FMLPaths, not the real one.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Path.of("").toAbsolutePath();

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
