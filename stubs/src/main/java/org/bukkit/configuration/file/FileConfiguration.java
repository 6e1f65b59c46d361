// Stand-in for Paper's server API (stubs/): not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.bukkit.configuration.Configuration;

public abstract class FileConfiguration extends Configuration {
    public abstract String saveToString();

    /** Writes the configuration as UTF-8, creating parent folders. */
    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString());
    }
}
