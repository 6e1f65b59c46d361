// Stand-in for Paper's server API.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    /** As on the server, a namespace takes only [a-z0-9._-] and a key only [a-z0-9/._-]. */
    public NamespacedKey {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "ns:key", or "key" in the minecraft namespace. */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        // Invalid text throws here; Paper's fromString gives null.
        return colon < 0 ? minecraft(text) : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override public String toString() { return namespace + ":" + key; }
}
