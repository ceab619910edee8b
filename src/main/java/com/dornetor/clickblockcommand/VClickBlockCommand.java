/*
 * Sets up the plugin when the server enables it and saves block data when it is disabled. onEnable
 * copies the default config.yml and blocks.yml into the data folder if they are missing, then
 * creates the ConfigManager and BlockManager. Only after that does it register the click listener
 * and bind one ClickBlockCommandHandler as both executor and tab completer. Other classes reach
 * the managers and the listener through the accessors, and the static instance.
 */
package com.dornetor.clickblockcommand;

import com.dornetor.clickblockcommand.commands.ClickBlockCommandHandler;
import com.dornetor.clickblockcommand.listeners.BlockClickListener;
import com.dornetor.clickblockcommand.managers.BlockManager;
import com.dornetor.clickblockcommand.managers.ConfigManager;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class VClickBlockCommand extends JavaPlugin {

    private static VClickBlockCommand instance;

    private ConfigManager configManager;
    private BlockManager blockManager;
    private BlockClickListener blockClickListener;

    @Override
    public void onEnable() {
        // The static instance is set first, so getInstance() returns null until the server has
        // enabled the plugin.
        instance = this;

        // Save default resources
        saveDefaultConfig();
        // The check keeps a blocks.yml the admin has edited: saveResource is only called when the
        // file does not yet exist.
        saveResourceIfAbsent("blocks.yml");

        // Initialise managers
        configManager = new ConfigManager(this);
        blockManager = new BlockManager(this);

        // Register listeners
        blockClickListener = new BlockClickListener(this);
        getServer().getPluginManager().registerEvents(blockClickListener, this);

        // Register commands
        ClickBlockCommandHandler handler = new ClickBlockCommandHandler(this);
        // getCommand returns null if the command is not declared in plugin.yml, so
        // "ClickBlockCommand" must match that declaration.
        getCommand("ClickBlockCommand").setExecutor(handler);
        getCommand("ClickBlockCommand").setTabCompleter(handler);

        log(ChatColor.GREEN + "Plugin enabled! Version " + getDescription().getVersion());
        log(ChatColor.GRAY + "Loaded " + blockManager.getAllBlocks().size() + " block command(s).");
        log(ChatColor.GRAY + "Cooldown: " + configManager.getCooldown() + "s | Trigger: " + configManager.getTriggerAction());
    }

    @Override
    public void onDisable() {
        // blockManager is null if onEnable failed before assigning it; this check skips saving in
        // that case.
        if (blockManager != null) {
            blockManager.saveBlocks();
        }
        log(ChatColor.RED + "Plugin disabled.");
    }

    private void saveResourceIfAbsent(String resourceName) {
        if (!new File(getDataFolder(), resourceName).exists()) {
            saveResource(resourceName, false);
        }
    }

    private void log(String message) {
        // Colour codes are stripped because these messages go to the server log, not to a chat
        // client.
        getLogger().info(ChatColor.stripColor(message));
    }

    // ---- Accessors ----

    public static VClickBlockCommand getInstance()   { return instance; }
    public ConfigManager getConfigManager()           { return configManager; }
    public BlockManager getBlockManager()             { return blockManager; }
    public BlockClickListener getBlockClickListener() { return blockClickListener; }
}
