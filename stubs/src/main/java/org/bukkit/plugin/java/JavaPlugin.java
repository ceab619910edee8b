// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private URLClassLoader loader;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public void onEnable() {}

    public void onDisable() {}

    /**
     * The server's plug-in loader: reads plugin.yml from source (a jar, or a folder of classes),
     * creates the main class through a class loader over it, and gives it the data folder
     * pluginsFolder/<name> and the commands that plugin.yml declares.
     */
    public static JavaPlugin load(File source, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()},
                JavaPlugin.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.loader = loader;
        plugin.description = description;
        plugin.dataFolder = new File(pluginsFolder, description.getName());
        plugin.logger = new Logger(description.getName(), null) {};
        plugin.logger.setParent(Bukkit.getServer().getLogger());
        description.getCommands().forEach((name, properties) -> {
            PluginCommand command = new PluginCommand();
            plugin.commands.put(name.toLowerCase(), command);
            if (properties != null && properties.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> plugin.commands.put(alias.toString().toLowerCase(), command));
            }
        });
        return plugin;
    }

    public Server getServer()                        { return Bukkit.getServer(); }
    public File getDataFolder()                      { return dataFolder; }
    public PluginDescriptionFile getDescription()    { return description; }
    public Logger getLogger()                        { return logger; }

    /** The command of that name or alias in plugin.yml, in any case, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a file of the plug-in's jar into the data folder; an existing one is kept unless replace. */
    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        URL resource = loader.findResource(name);
        if (resource == null) throw new IllegalArgumentException("No resource " + name + " in the plug-in");
        if (target.exists() && !replace) {
            logger.warning("Could not save " + name + ": it already exists");
            return;
        }
        try (InputStream in = resource.openStream()) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
