// Stand-in for FML's FMLPaths: the config folder that the server stand-in makes.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        // Relative to the working directory, while FML gives an absolute path inside the game
        // folder.
        return Path.of("config");
    }
}
