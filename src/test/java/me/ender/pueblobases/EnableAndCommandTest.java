/*
 * Checks the plug-in's lifecycle and admin commands. Enabling writes config.yml and lang/en.yml,
 * reports six items and uses the vanilla team provider. Stopping the server disables it, closes
 * open doors and saves cores.yml. The plug-in stays disabled beside one registered as
 * PuebloBasesPro. /bases give hands out tagged items and answers each kind of bad input. Reload
 * reads an edited config, and created items carry their team's colour, name and lore.
 */
package me.ender.pueblobases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import standin.StandInServer;

class EnableAndCommandTest extends ServerFixture {

    @Test
    void enablesWritesItsFilesAndDisablesCleanly() {
        File data = plugin.getDataFolder();
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "lang/en.yml").isFile());
        assertTrue(said("PuebloBases Lite enabled (6 items)."));
        assertEquals("vanilla", manager.teams().name());

        Block door = place(red, TeamItem.DOOR, at(3, 64, 3));
        red.rightClick(door);
        // The door is opened before the stop so the check below shows that disabling closes it
        // again.
        assertEquals(Material.AIR, door.getType());
        server.stop();
        assertFalse(plugin.isEnabled());
        assertEquals(Material.RED_GLAZED_TERRACOTTA, door.getType());
        assertTrue(new File(data, "cores.yml").isFile());
    }

    @Test
    void refusesToEnableBesidePro() {
        // A second server in a subfolder leaves the fixture's server running.
        StandInServer other = StandInServer.start(new File(root, "other"));
        other.enable(new JavaPlugin() {
        }, "PuebloBasesPro");
        JavaPlugin lite = other.load(getClass().getClassLoader());
        assertFalse(lite.isEnabled());
        assertNull(((BasesPlugin) lite).manager());
        // Besides staying disabled with no manager, the plug-in registers no command, so dispatch
        // fails.
        assertFalse(other.dispatch(other.console(), "bases reload"));
        other.stop();
    }

    @Test
    void giveHandsOutTaggedTeamItems() {
        red.addPermission("pueblobases.admin");
        // Three doors come out as red glazed terracotta, tagged as DOOR and named Team Door.
        assertTrue(server.dispatch(red, "bases give door 3"));
        ItemStack doors = red.getInventory().getItem(0);
        assertEquals(Material.RED_GLAZED_TERRACOTTA, doors.getType());
        assertEquals(3, doors.getAmount());
        assertEquals(TeamItem.DOOR, manager.itemType(doors));
        assertEquals("Team Door", PlainTextComponentSerializer.plainText().serialize(doors.getItemMeta().customName()));
        // The completions are the six item ids in this order, matching the six items reported on
        // enable.
        assertEquals(List.of("block", "door", "chest", "core", "siege_tnt", "lockpick"), server.complete(red, "bases give "));

        server.dispatch(red, "bases give glass");
        assertTrue(said("chat alice: [Bases] Unknown item glass."));
        server.dispatch(red, "bases give nothing");
        assertTrue(said("Unknown item nothing."));
        server.dispatch(red, "bases give block x");
        assertTrue(said("Not a whole number: x"));
        server.dispatch(red, "bases take");
        assertTrue(said("Usage: /bases give <item> [amount] | /bases reload"));
        // The console uses the pueblobases alias, which reaches the same command and stops at the
        // players-only check.
        server.dispatch(server.console(), "pueblobases give block");
        assertTrue(said("console: [Bases] Only players can receive items."));
        server.dispatch(blue, "bases give block");
        assertTrue(said("chat bob: Unknown or incomplete command."));
        // A refused command leaves bob's first slot empty.
        assertNull(blue.getInventory().getItem(0));
    }

    @Test
    void reloadReadsTheEditedConfigAndFallsBackToEnglish() throws Exception {
        File config = new File(plugin.getDataFolder(), "config.yml");
        // The config is edited as text: the door open time goes from 3 to 7, the language becomes
        // an unknown one and the tag name gains a namespace.
        String text = Files.readString(config.toPath()).replace("open-seconds: 3", "open-seconds: 7")
                .replace("language: en", "language: xx").replace("- shulker_boxes", "- minecraft:shulker_boxes");
        Files.writeString(config.toPath(), text);
        server.dispatch(server.console(), "bases reload");
        assertEquals(7, manager.config().getInt("items.door.open-seconds"));
        assertTrue(said("console: [Bases] Config and language reloaded."));
        // The unknown language falls back to English with a warning, and the namespaced tag name
        // is reported as unknown.
        assertTrue(said("No language file for 'xx', using en."));
        assertTrue(said("no material or tag named 'minecraft:shulker_boxes'"));
    }

    @Test
    void createdItemsTakeTheTeamColourNameAndLore() {
        ItemStack block = item(TeamItem.BLOCK, blue, 100);
        assertEquals(Material.BLUE_CONCRETE, block.getType());
        // A request for 100 blocks is capped at a stack of 64.
        assertEquals(64, block.getAmount());
        var meta = block.getItemMeta();
        assertEquals("<blue>Team Block", net.kyori.adventure.text.minimessage.MiniMessage.miniMessage()
                .serialize(meta.customName()));
        assertEquals(1, meta.lore().size());
        assertTrue(meta.getEnchantmentGlintOverride());
        Player loner = server.join("carol");
        // A player with no team gets white items.
        assertEquals(Material.WHITE_CONCRETE, item(TeamItem.BLOCK, loner, 1).getType());
    }
}
