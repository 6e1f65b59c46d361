// Stand-in for Paper's server API.
package standin;

import io.papermc.paper.command.brigadier.*;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.threadedregions.scheduler.*;
import java.io.*;
import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/** The stand-in server: one world "world", players, plugins, commands, scheduled tasks and ticks. */
public final class StandInServer implements Server {
    private final File root;
    private final World world = new World("world");
    private final PluginManager plugins = new PluginManager();
    private final ScoreboardManager scoreboards = new ScoreboardManager();
    private final GlobalRegionScheduler global = new GlobalRegionScheduler();
    private final RegionScheduler regions = new RegionScheduler();
    private final Commands commands = new Commands();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<Player> players = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final Thread thread = Thread.currentThread();

    private StandInServer(File root) { this.root = root; }

    /** A new server that replaces any earlier one as Bukkit's; the calling thread is its server thread. */
    public static StandInServer start(File root) {
        StandInServer server = new StandInServer(root);
        Bukkit.setServer(server);
        return server;
    }

    /** Prints a line and appends it to the current server's output. */
    public static void emit(String line) {
        System.out.println(line);
        ((StandInServer) Bukkit.getServer()).output.add(line);
    }

    public static String plain(Component text) { return PlainTextComponentSerializer.plainText().serialize(text); }

    /** Block coordinates "x,y,z". */
    public static String xyz(Location l) { return l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ(); }

    public World world() { return world; }
    public ConsoleCommandSender console() { return console; }

    /** Every emitted line, in order (live). */
    public List<String> output() { return output; }

    /** Reads plugin.yml (name, main) from the loader, makes the main class through it and enables it. */
    public JavaPlugin load(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            Map<String, Object> descriptor = new Yaml().load(in);
            Object plugin = Class.forName((String) descriptor.get("main"), true, loader)
                    .getDeclaredConstructor().newInstance();
            return enable((JavaPlugin) plugin, (String) descriptor.get("name"));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Data folder plugins/<name>/, registers, marks enabled, onEnable, then the COMMANDS event if still enabled. */
    public JavaPlugin enable(JavaPlugin plugin, String name) {
        plugin.init(name, new File(root, "plugins/" + name));
        plugins.addPlugin(plugin);
        plugin.setEnabled(true);
        plugin.onEnable();
        if (plugin.isEnabled()) plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> commands);
        return plugin;
    }

    /** Disables every enabled plugin. */
    public void stop() { plugins.disablePlugins(); }

    /** Runs n ticks: the due tasks, then every primed TNT's fuse. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            global.tick();
            for (Entity entity : new ArrayList<>(world.getEntities())) {
                if (entity instanceof TNTPrimed tnt) {
                    tnt.setFuseTicks(tnt.getFuseTicks() - 1);
                    if (tnt.getFuseTicks() <= 0) explode(tnt);
                }
            }
        }
    }

    /** Removes the TNT, fires EntityExplodeEvent with the non-air blocks within 3; unless cancelled they clear. */
    private void explode(TNTPrimed tnt) {
        tnt.remove();
        Location at = tnt.getLocation();
        List<Block> blocks = new ArrayList<>();
        for (int x = -3; x <= 3; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -3; z <= 3; z++) {
                    Block block = at.getBlock().getRelative(x, y, z);
                    // Every non-air block within radius 3 goes, obsidian and bedrock too; vanilla
                    // explosions cast rays and respect blast resistance.
                    if (x * x + y * y + z * z <= 9 && !block.getType().isAir()) blocks.add(block);
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(tnt, at, blocks);
        plugins.callEvent(event);
        if (!event.isCancelled()) blocks.forEach(b -> b.setType(Material.AIR));
        emit("explosion at " + xyz(at) + " power 4.0");
    }

    /** A new online player in the world at (0.5, 64, 0.5): survival, no permissions, empty inventory. */
    public Player join(String name) {
        // No PlayerJoinEvent or other event fires here, unlike a real join.
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        players.add(player);
        return player;
    }

    /** Runs "label args..." (a leading "/" is dropped) by label or alias; false when unknown. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        BasicCommand command = commands.get(words[0].toLowerCase());
        if (command == null) return false;
        if (command.canUse(sender)) command.execute(source(sender), Arrays.copyOfRange(words, 1, words.length));
        else sender.sendMessage(Component.text("Unknown or incomplete command."));
        return true;
    }

    /** The command's suggestions; a trailing space adds an empty last argument. */
    public List<String> complete(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        BasicCommand command = commands.get(words[0].toLowerCase());
        if (command == null || !command.canUse(sender)) return List.of();
        return new ArrayList<>(command.suggest(source(sender), Arrays.copyOfRange(words, 1, words.length)));
    }

    private CommandSourceStack source(CommandSender sender) {
        Location location = sender instanceof Entity e ? e.getLocation() : new Location(world, 0.5, 64, 0.5);
        return new CommandSourceStack() {
            @Override public CommandSender getSender() { return sender; }
            @Override public Location getLocation() { return location; }
        };
    }

    @Override public PluginManager getPluginManager() { return plugins; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboards; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot per call here; Paper returns a live view of the player list.
        return players.stream().filter(Player::isOnline).toList();
    }

    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public void broadcast(Component message) { emit("broadcast: " + plain(message)); }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return global; }
    @Override public RegionScheduler getRegionScheduler() { return regions; }
    /**
     * Folia checks the location's region; here only the thread counts.
     */
    @Override public boolean isOwnedByCurrentRegion(Location location) { return Thread.currentThread() == thread; }
}
