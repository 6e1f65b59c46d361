// Stand-in for Paper's server API.
package org.bukkit;

import java.util.Set;

public interface Tag<T> {
    Set<T> getValues();
}
