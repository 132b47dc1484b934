// Stand-in for Forge 1.20.1's FMLPaths (host not available here): the config folder is one the host chooses (set), else a
// fresh temporary folder per JVM.
package net.minecraftforge.fml.loading;

import java.io.*;
import java.nio.file.*;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public Path get() {
        if (path == null) {
            try {
                path = Files.createTempDirectory("standin-config");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return path;
    }

    /** Stand-in only: must be called before the mod first reads the folder. */
    public void set(Path folder) { path = folder; }
}
