package me.ender.pueblobases;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The stand-in server with the plug-in loaded from its plugin.yml, one world and two teams: red (alice) and blue (bob). */
abstract class ServerFixture {

    @TempDir
    File root;
    StandInServer server;
    World world;
    BasesPlugin plugin;
    TeamBlockManager manager;
    Player red;
    Player blue;

    @BeforeEach
    void startServer() {
        // A fresh server in a new temporary folder for every test.
        server = StandInServer.start(root);
        world = server.world();
        // Players and teams exist before the plug-in loads.
        red = join("alice", "red", NamedTextColor.RED);
        blue = join("bob", "blue", NamedTextColor.BLUE);
        plugin = (BasesPlugin) server.load(getClass().getClassLoader());
        manager = plugin.manager();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    Player join(String name, String teamName, NamedTextColor color) {
        Player player = server.join(name);
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam(teamName);
        // The team is reused when it already exists, as after a restart; its colour is set only on
        // creation.
        if (team == null) {
            team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam(teamName);
            team.color(color);
        }
        team.addEntry(name);
        return player;
    }

    Block at(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    ItemStack item(TeamItem type, Player owner, int amount) {
        return manager.createItem(type, manager.teamOf(owner), amount);
    }

    ItemStack hold(Player player, ItemStack item) {
        player.getInventory().setItemInMainHand(item);
        return item;
    }

    /** The player places one of its team's items at the block, and the next tick runs. */
    Block place(Player player, TeamItem type, Block block) {
        hold(player, item(type, player, 1));
        player.place(block);
        // The tick lets work deferred to the next tick, such as building a Core, run before the
        // test checks.
        server.tick(1);
        return block;
    }

    /** A Core of the player's team on the block, fuelled with the given coal. */
    CoreManager.TeamCore core(Player owner, Block block, int coal) {
        place(owner, TeamItem.CORE, block);
        CoreManager.TeamCore core = manager.cores().get(manager.teamOf(owner));
        // Fuel goes into slot 0, which the tests read back.
        if (coal > 0) core.getInventory().setItem(0, new ItemStack(org.bukkit.Material.COAL, coal));
        return core;
    }

    /** The player lights a siege TNT at the block, which stays empty, and its fuse runs out. */
    void siege(Player igniter, Block block) {
        hold(igniter, item(TeamItem.SIEGE_TNT, igniter, 1));
        igniter.place(block);
        // 80 ticks covers the TNT's fuse.
        server.tick(80);
    }

    void set(String path, Object value) {
        // Changes only the loaded config, without saving; the new value applies from the next
        // read.
        manager.config().set(path, value);
    }

    List<String> output() {
        return server.output();
    }

    boolean said(String fragment) {
        // Substring match over everything output so far; clear output() to ignore earlier lines.
        return output().stream().anyMatch(line -> line.contains(fragment));
    }
}
