// Stand-in for Paper's server API.
package io.papermc.paper.command.brigadier;

import java.util.*;

public class Commands {
    private final Map<String, BasicCommand> commands = new HashMap<>();

    public void register(String label, String description, Collection<String> aliases, BasicCommand command) {
        // The description is not kept.
        commands.put(label, command);
        aliases.forEach(alias -> commands.put(alias, command));
    }

    /** Stand-in: the command of a label or alias, or null. */
    public BasicCommand get(String label) { return commands.get(label); }
}
