// Stand-in for a game server, which can't be had here: it does the host's part only. It loads the
// plug-in jars in plugins/ and lets a person drive them from the console, one line a step.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {

    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Sender console = new Sender("Console", true);

    /** A server in folder, whose console prints to out. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new World(name));
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println((record.getLoggerName() == null ? "" : "[" + record.getLoggerName() + "] ")
                        + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(jar);
        }
        out.println("Ready. Worlds: world, world_nether, world_the_end. Type stop to end.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.step(line);
            } catch (RuntimeException | InterruptedException e) {
                out.println("Error: " + e);
            }
        }
        server.stop();
    }

    /** Loads the plug-in in source (a jar, or a folder of classes) and enables it. */
    public void loadPlugin(File source) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(source, new File(folder, "plugins"));
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line: a step of the person at the console, or else a command line. */
    public void step(String line) throws InterruptedException {
        String trimmed = line.trim();
        String[] words = trimmed.split(" +");
        // The command line in "as" and "tab" is the rest after the player, kept as typed.
        String[] rest = line.split(" ", 3);
        switch (words[0]) {
            // Joining calls no PlayerJoinEvent here, unlike the real server, which fires one for
            // each join, so listeners first meet a player on a click or a quit.
            case "join" -> players.put(words[1], new StandInPlayer(words[1], words.length > 2 && words[2].equals("op")));
            case "as" -> player(words[1]).performCommand(rest[2]);
            case "tab" -> {
                String[] typed = rest[2].split(" ", -1);
                PluginCommand command = getCommand(typed[0]);
                out.println(command == null ? List.of() : command.tabComplete(player(words[1]), typed[0],
                        Arrays.copyOfRange(typed, 1, typed.length)));
            }
            case "tp" -> player(words[1]).location = location(words, 2);
            case "click" -> {
                Action action = words[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                Block block = new Block(location(words, 3));
                PlayerInteractEvent event = new PlayerInteractEvent(player(words[1]), action, block, EquipmentSlot.HAND);
                pluginManager.callEvent(event);
                // A right click comes once for each hand, a left click for the main hand alone.
                if (action == Action.RIGHT_CLICK_BLOCK) {
                    pluginManager.callEvent(new PlayerInteractEvent(player(words[1]), action, block, EquipmentSlot.OFF_HAND));
                }
                out.println("Click cancelled: " + event.isCancelled());
            }
            case "quit" -> {
                StandInPlayer player = player(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.online = false;
                players.remove(words[1]);
            }
            case "wait" -> {
                long ticks = Long.parseLong(words[1]);
                // The tick count moves only on a wait line here, while a real server ticks on its
                // own about 20 times a second; the sleep of 50 ms a tick matches that rate, so 20
                // ticks wait about one second.
                Thread.sleep(ticks * 50);
                advance(ticks);
            }
            default -> dispatchCommand(console, trimmed.startsWith("/") ? trimmed.substring(1) : trimmed);
        }
    }

    /** Moves the scheduler on by ticks at once, running the tasks that come due. */
    public void advance(long ticks) {
        scheduler.advance(ticks);
    }

    private StandInPlayer player(String name) {
        return Objects.requireNonNull(players.get(name), "no player " + name + " has joined");
    }

    private Location location(String[] words, int from) {
        return new Location(Objects.requireNonNull(getWorld(words[from]), "no world " + words[from]),
                Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]),
                Double.parseDouble(words[from + 3]));
    }

    private PluginCommand getCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) return command;
        }
        return null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        String[] words = commandLine.split(" ");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler()   { return scheduler; }
    @Override public World getWorld(String name)      { return worlds.get(name); }
    @Override public CommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger()               { return logger; }

    /** The console, which holds every permission, or a player, who holds all as op and none else. */
    private class Sender implements CommandSender {

        private final String name;
        private final boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override public void sendMessage(String message)        { print(name, message); }
        /**
         * Every permission here follows op alone, so a non-op lacks even a permission whose
         * default is true, which a real server grants to everyone.
         */
        @Override public boolean hasPermission(String permission) { return op; }
        @Override public String getName()                         { return name; }

        void print(String to, String message) {
            out.println("[" + to + "] " + ChatColor.stripColor(message));
        }
    }

    private class StandInPlayer extends Sender implements Player {

        // Offline-mode servers derive a player's UUID from the name, so it is the same each join.
        private final UUID uniqueId;
        private Location location = new Location(worlds.get("world"), 0, 64, 0);
        private boolean online = true;

        StandInPlayer(String name, boolean op) {
            super(name, op);
            uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override public UUID getUniqueId()       { return uniqueId; }
        @Override public World getWorld()         { return location.getWorld(); }
        @Override public Location getLocation()   { return location; }
        @Override public boolean isOnline()       { return online; }

        @Override
        public boolean performCommand(String command) {
            return dispatchCommand(this, command);
        }

        @Override
        public Spigot spigot() {
            return (type, component) -> print(getName() + (type == ChatMessageType.ACTION_BAR ? " action bar" : ""),
                    component.toLegacyText());
        }
    }
}
