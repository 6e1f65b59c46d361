// Stand-in for Paper's server API (stubs/): not the real server.
package org.bukkit.configuration;

/** The root section; may have defaults consulted for missing values at any depth. */
public class Configuration extends ConfigurationSection {
    Configuration defaults;

    /**
     * Null is accepted here; Bukkit rejects null defaults.
     */
    public Configuration() {
        super(null, "");
        root = this;
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }
}
