package me.ender.pueblobases;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages and item texts of one language, as MiniMessage strings from lang/&lt;language&gt;.yml in the
 * data folder, with the jar's copy as defaults.
 */
public class Lang {

    private final BasesPlugin plugin;
    private FileConfiguration messages = new YamlConfiguration();

    public Lang(BasesPlugin plugin) {
        this.plugin = plugin;
    }

    /** Loads a language, copying the jar's file to the data folder first; unknown languages fall back to en. */
    public void load(String language) {
        String path = "lang/" + language + ".yml";
        // A null resource means the jar has no such language, so en is used for both the
        // data-folder file and the defaults.
        InputStream jarCopy = plugin.getResource(path);
        if (jarCopy == null) {
            plugin.getLogger().warning("No language file for '" + language + "', using en.");
            path = "lang/en.yml";
            jarCopy = plugin.getResource(path);
        }
        File file = new File(plugin.getDataFolder(), path);
        // Never overwrites an existing file, so edits in the data folder survive reloads.
        if (!file.exists()) plugin.saveResource(path, false);
        messages = YamlConfiguration.loadConfiguration(file);
        // The jar's copy is set as defaults, so keys missing from an older data-folder file still
        // resolve.
        try (Reader defaults = new InputStreamReader(jarCopy, StandardCharsets.UTF_8)) {
            messages.setDefaults(YamlConfiguration.loadConfiguration(defaults));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not load the default messages of " + path + ": " + e.getMessage());
        }
    }

    /** The message with each &lt;name&gt; replaced by its value, given as name, value pairs; the key when missing. */
    public String msg(String key, String... replacements) {
        String text = messages.getString(key);
        // A missing key comes back as the key itself, so the gap shows in the output.
        if (text == null) return key;
        // A trailing name without a value is ignored: ("item", "door", "x") replaces only <item>.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            // Every occurrence is replaced; values are inserted verbatim.
            text = text.replace("<" + replacements[i] + ">", replacements[i + 1]);
        }
        return text;
    }

    public String prefix() {
        return messages.getString("prefix", "");
    }

    public String get(String path, String def) {
        return messages.getString(path, def);
    }

    public List<String> list(String path) {
        return messages.getStringList(path);
    }
}
