// Stand-in for Paper's server API.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import standin.StandInServer;

/** Named CONSOLE, with every permission. */
public class ConsoleCommandSender implements CommandSender {
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(Component message) { StandInServer.emit("console: " + StandInServer.plain(message)); }
}
