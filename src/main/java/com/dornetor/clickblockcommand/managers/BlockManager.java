/*
 * Holds the block commands in an insertion-ordered map keyed by lower-cased name, loaded from and
 * saved to blocks.yml in the plugin data folder. It also keeps an in-memory cooldown table for
 * each player and block. The constructor loads at once, and createBlock and deleteBlock change the
 * map and then write the whole map back. Name lookups ignore case, but the original case is kept
 * as the YAML key. Cooldown length is read from ConfigManager on every check, so a reloaded value
 * applies to cooldowns already running.
 */
package com.dornetor.clickblockcommand.managers;

import com.dornetor.clickblockcommand.VClickBlockCommand;
import com.dornetor.clickblockcommand.models.BlockCommand;
import com.dornetor.clickblockcommand.models.CommandEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class BlockManager {

    private final VClickBlockCommand plugin;
    private final Map<String, BlockCommand> blockCommands = new LinkedHashMap<>();
    /** Key format: "<playerUUID>:<blockNameLower>" → System.currentTimeMillis() */
    private final Map<String, Long> cooldowns = new HashMap<>();

    /**
     * blocksFile and blocksConfig are set by setupFile; saveBlocks writes into the same
     * blocksConfig that was read, so keys the map does not hold survive.
     */
    private File blocksFile;
    private FileConfiguration blocksConfig;

    public BlockManager(VClickBlockCommand plugin) {
        this.plugin = plugin;
        loadBlocks();
    }

    // --- File Setup ---

    private void setupFile() {
        // With replace set to false, saveResource copies the bundled default only when the file is
        // missing and never overwrites edits.
        blocksFile = new File(plugin.getDataFolder(), "blocks.yml");
        if (!blocksFile.exists()) {
            plugin.saveResource("blocks.yml", false);
        }
        blocksConfig = YamlConfiguration.loadConfiguration(blocksFile);
    }

    // --- Load / Save ---

    public void loadBlocks() {
        // The map is cleared first so blocks removed from the file disappear on reload, and
        // setupFile re-reads the file so blocksConfig matches the disk.
        blockCommands.clear();
        setupFile();

        ConfigurationSection blocksSection = blocksConfig.getConfigurationSection("blocks");
        if (blocksSection == null) {
            plugin.getLogger().info("No block commands found in blocks.yml.");
            return;
        }

        for (String name : blocksSection.getKeys(false)) {
            ConfigurationSection sec = blocksSection.getConfigurationSection(name);
            if (sec == null)
                continue;

            // A missing world key defaults to "world", and missing coordinates default to 0.
            String worldName = sec.getString("world", "world");
            double x = sec.getDouble("x");
            double y = sec.getDouble("y");
            double z = sec.getDouble("z");
            int nextId = sec.getInt("next-id", 1);

            World world = Bukkit.getWorld(worldName);
            // A skipped block stays in blocksConfig but not in the map, so clicks on it do nothing
            // until a later load finds the world.
            if (world == null) {
                plugin.getLogger().warning("World '" + worldName + "' not found for block '" + name +
                        "'. It will be skipped until that world loads.");
                continue;
            }

            Location location = new Location(world, x, y, z);

            List<CommandEntry> entries = new ArrayList<>();
            ConfigurationSection cmdsSection = sec.getConfigurationSection("commands");
            if (cmdsSection != null) {
                for (String idStr : cmdsSection.getKeys(false)) {
                    ConfigurationSection cmdSec = cmdsSection.getConfigurationSection(idStr);
                    if (cmdSec == null)
                        continue;
                    try {
                        // NumberFormatException extends IllegalArgumentException, so a non-numeric
                        // id key and an unknown type name are caught by the same handler, and only
                        // that entry is skipped.
                        int id = Integer.parseInt(idStr);
                        String typeStr = cmdSec.getString("type", "CONSOLE");
                        // Type names are upper-cased first, so "console" in the file is accepted.
                        CommandEntry.CommandType type = CommandEntry.CommandType.valueOf(typeStr.toUpperCase());
                        String command = cmdSec.getString("command", "");
                        entries.add(new CommandEntry(id, type, command));
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid command entry '" + idStr + "' in block '" + name + "': "
                                + e.getMessage());
                    }
                }
                // Entries are sorted by numeric id rather than by key order, so ids 10 and 2 run
                // as 2, then 10.
                entries.sort(Comparator.comparingInt(CommandEntry::getId));
            }

            // Key by lowercase name for case-insensitive lookup
            blockCommands.put(name.toLowerCase(), new BlockCommand(name, location, entries, nextId));
        }

        plugin.getLogger().info("Loaded " + blockCommands.size() + " block command(s).");
    }

    public void saveBlocks() {
        if (blocksFile == null)
            setupFile();

        // Each block in the map is rewritten under its original-case name, its old entry cleared
        // first. Blocks skipped on load, whose world was missing, keep their entries.
        for (BlockCommand bc : blockCommands.values()) {
            String base = "blocks." + bc.getName();
            Location loc = bc.getLocation();
            // Clearing the whole section first drops command ids that no longer exist in the
            // block; without it, removed commands would stay in the file and come back on load.
            blocksConfig.set(base, null);

            // Coordinates are written as integer block coordinates, so a location with fractional
            // parts is saved floored.
            blocksConfig.set(base + ".world", loc.getWorld().getName());
            blocksConfig.set(base + ".x", loc.getBlockX());
            blocksConfig.set(base + ".y", loc.getBlockY());
            blocksConfig.set(base + ".z", loc.getBlockZ());
            blocksConfig.set(base + ".next-id", bc.getNextId());

            for (CommandEntry cmd : bc.getCommands()) {
                String cmdBase = base + ".commands." + cmd.getId();
                blocksConfig.set(cmdBase + ".type", cmd.getType().name());
                blocksConfig.set(cmdBase + ".command", cmd.getCommand());
            }
        }

        try {
            // A failed save is only logged; the map keeps its changes, and a later save can still
            // write them.
            blocksConfig.save(blocksFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save blocks.yml: " + e.getMessage());
        }
    }

    // --- CRUD ---

    /**
     * Creates a new block command entry.
     * 
     * @return false if a block with that name (case-insensitive) already exists.
     */
    public boolean createBlock(String name, Location location) {
        if (blockCommands.containsKey(name.toLowerCase()))
            return false;
        // The two-argument BlockCommand starts the new block with the default commands and next id
        // chosen by that class.
        blockCommands.put(name.toLowerCase(), new BlockCommand(name, location));
        saveBlocks();
        return true;
    }

    /**
     * Deletes a block command entry.
     * 
     * @return false if the block didn't exist.
     */
    public boolean deleteBlock(String name) {
        BlockCommand removed = blockCommands.remove(name.toLowerCase());
        if (removed == null)
            return false;
        // saveBlocks rewrites only blocks still in the map, so the section is removed here
        // explicitly; without this the deleted block would load again from the file.
        blocksConfig.set("blocks." + removed.getName(), null);
        saveBlocks();
        return true;
    }

    /** Returns the BlockCommand by name (case-insensitive), or null. */
    public BlockCommand getBlock(String name) {
        return blockCommands.get(name.toLowerCase());
    }

    /** Finds which BlockCommand is registered at the given location, or null. */
    public BlockCommand getBlockByLocation(Location loc) {
        // This is a linear scan in insertion order that compares the world and the integer block
        // coordinates, ignoring any fractional position.
        for (BlockCommand bc : blockCommands.values()) {
            Location l = bc.getLocation();
            if (l.getWorld().equals(loc.getWorld()) &&
                    l.getBlockX() == loc.getBlockX() &&
                    l.getBlockY() == loc.getBlockY() &&
                    l.getBlockZ() == loc.getBlockZ()) {
                return bc;
            }
        }
        return null;
    }

    public Collection<BlockCommand> getAllBlocks() {
        // The result is a read-only view of the live map, so it reflects later creates and
        // deletes.
        return Collections.unmodifiableCollection(blockCommands.values());
    }

    /** Returns all block names as lowercase keys. */
    public Set<String> getAllNames() {
        // The keys are the lower-cased forms, not the names as written in the file.
        return Collections.unmodifiableSet(blockCommands.keySet());
    }

    // --- Cooldown ---

    public boolean isOnCooldown(UUID playerId, String blockName) {
        int cd = plugin.getConfigManager().getCooldown();
        // A cooldown of zero or less turns cooldowns off for every block.
        if (cd <= 0)
            return false;
        Long last = cooldowns.get(cdKey(playerId, blockName));
        if (last == null)
            return false;
        // With a cooldown of 3 and the last use 1000 ms ago, 1000 < 3000 holds, so the player is
        // still on cooldown.
        return (System.currentTimeMillis() - last) < (cd * 1000L);
    }

    /** Returns remaining cooldown in seconds, rounded to 1 decimal place. */
    public double getRemainingCooldown(UUID playerId, String blockName) {
        Long last = cooldowns.get(cdKey(playerId, blockName));
        if (last == null)
            return 0.0;
        int cd = plugin.getConfigManager().getCooldown();
        // With a cooldown of 3 and 1240 ms elapsed, 1760 ms remain; 1760 / 100 = 17.6, which
        // rounds to 18, and 18 / 10 gives 1.8 seconds.
        long remainingMs = (cd * 1000L) - (System.currentTimeMillis() - last);
        if (remainingMs <= 0)
            return 0.0;
        return Math.round(remainingMs / 100.0) / 10.0;
    }

    public void setCooldown(UUID playerId, String blockName) {
        // The stored value is the start time, not the end time, so a change to the configured
        // length moves the end of running cooldowns.
        cooldowns.put(cdKey(playerId, blockName), System.currentTimeMillis());
    }

    private String cdKey(UUID playerId, String blockName) {
        // A player and a block named "Shop" give the key "<uuid>:shop", so cooldowns match however
        // the name is written.
        return playerId.toString() + ":" + blockName.toLowerCase();
    }
}
