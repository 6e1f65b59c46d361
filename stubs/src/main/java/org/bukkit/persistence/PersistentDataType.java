// Stand-in for Paper's server API.
package org.bukkit.persistence;

/** Only STRING exists. */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    private final Class<C> complex;

    private PersistentDataType(Class<C> complex) { this.complex = complex; }
    public Class<C> getComplexType() { return complex; }
}
