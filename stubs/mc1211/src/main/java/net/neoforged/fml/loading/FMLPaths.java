package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for NeoForge's paths: the config folder under the game folder the launcher sets. */
public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir;

    public Path get() {
        return gameDir.resolve("config");
    }

    /** The launcher's. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}
