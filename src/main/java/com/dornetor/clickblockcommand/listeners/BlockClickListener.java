/*
 * Handles block clicks in two ways: it finishes a pending registration, or it runs the commands of
 * a block that is already registered. After addPending stores a name for a player, that player's
 * next left or right block click is used up to register the clicked block under that name through
 * BlockManager. Any other click goes through four checks in order: the configured trigger action,
 * a lookup by location, the interaction cancel and the per-player cooldown. Then each of the
 * block's commands runs, either as console or as the player. The pending map exists only in memory
 * and is cleared for a player when they quit.
 */
package com.dornetor.clickblockcommand.listeners;

import com.dornetor.clickblockcommand.VClickBlockCommand;
import com.dornetor.clickblockcommand.managers.BlockManager;
import com.dornetor.clickblockcommand.managers.ConfigManager;
import com.dornetor.clickblockcommand.models.BlockCommand;
import com.dornetor.clickblockcommand.models.CommandEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

public class BlockClickListener implements Listener {

    private final VClickBlockCommand plugin;

    /**
     * Maps player UUID → block command name for players who are awaiting
     * a block click to register it.
     */
    private final Map<UUID, String> pendingCreation = new HashMap<>();

    public BlockClickListener(VClickBlockCommand plugin) {
        this.plugin = plugin;
    }

    // ── Pending creation API ──────────────────────────────────────────────────

    public void addPending(UUID playerId, String blockName) {
        // A second call for the same player replaces the earlier name, so only the most recent
        // request is registered on the next click.
        pendingCreation.put(playerId, blockName);
    }

    public boolean hasPending(UUID playerId, String blockName) {
        // Calling equals on the argument means a player with no entry gets null from the map and
        // returns false instead of throwing; blockName itself must not be null.
        return blockName.equals(pendingCreation.get(playerId));
    }

    public void removePending(UUID playerId) {
        // Removing a player who has no pending entry does nothing.
        pendingCreation.remove(playerId);
    }

    // ── Event handler ────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null)
            return;

        // PHYSICAL interactions, such as stepping on a pressure plate, also have a clicked block,
        // but this check drops them along with clicks in the air.
        final Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_BLOCK && action != Action.LEFT_CLICK_BLOCK)
            return;
        // A right click fires once for each hand; only the main hand's event counts as the click.
        if (event.getHand() != EquipmentSlot.HAND)
            return;

        final Player player = event.getPlayer();
        final UUID uid = player.getUniqueId();

        // ── Pending block registration ────────────────────────────────────────
        if (pendingCreation.containsKey(uid)) {
            // The click is cancelled whatever the outcome, so the block is not broken or used. The
            // entry is removed before any check, so after a failure (occupied block or duplicate
            // name) the player must be queued again; clicking again is not enough.
            event.setCancelled(true);
            String pendingName = pendingCreation.remove(uid);
            Location loc = event.getClickedBlock().getLocation();

            // Check if a command block is already registered here
            BlockCommand existing = plugin.getBlockManager().getBlockByLocation(loc);
            // getBlockByLocation returns only the first match, so refusing a second registration
            // here keeps one block command per location.
            if (existing != null) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.RED +
                        "That block is already used by block command '" +
                        ChatColor.YELLOW + existing.getName() + ChatColor.RED + "'!");
                return;
            }

            // False means the name collides case-insensitively with an existing block, for example
            // "Shop" when "shop" already exists.
            boolean ok = plugin.getBlockManager().createBlock(pendingName, loc);
            ConfigManager cfg = plugin.getConfigManager();
            if (ok) {
                player.sendMessage(cfg.getPrefix() + cfg.format(
                        cfg.getMsgBlockCreated(),
                        "name", pendingName,
                        "location", formatLoc(loc)));
            } else {
                player.sendMessage(cfg.getPrefix() + ChatColor.RED + "A block command named '" +
                        ChatColor.YELLOW + pendingName + ChatColor.RED + "' already exists!");
            }
            return;
        }

        // ── Trigger action check ──────────────────────────────────────────────
        String triggerAction = plugin.getConfigManager().getTriggerAction();
        boolean isRightClick = (action == Action.RIGHT_CLICK_BLOCK);
        boolean isLeftClick = (action == Action.LEFT_CLICK_BLOCK);

        // ConfigManager upper-cases the setting, so "both" in the config matches here; any
        // unrecognised value falls back to right-click only.
        boolean shouldTrigger = switch (triggerAction) {
            case "RIGHT_CLICK" -> isRightClick;
            case "LEFT_CLICK" -> isLeftClick;
            case "BOTH" -> true;
            default -> isRightClick;
        };

        if (!shouldTrigger)
            return;

        // ── Block lookup ──────────────────────────────────────────────────────
        BlockManager bm = plugin.getBlockManager();
        // Clicks on blocks that are not registered end here without cancelling the event.
        BlockCommand bc = bm.getBlockByLocation(event.getClickedBlock().getLocation());
        if (bc == null)
            return;

        // Cancel interaction for all click types when a block command exists here
        if (plugin.getConfigManager().isCancelInteraction()) {
            // The event is cancelled before the cooldown check, so a click that is rejected for
            // cooldown still does not interact with the block.
            event.setCancelled(true);
        }

        // ── Cooldown check ────────────────────────────────────────────────────
        if (bm.isOnCooldown(uid, bc.getName())) {
            // The remaining time is a double rounded to tenths, such as 1.8, and it fills
            // {remaining} in either message.
            double remaining = bm.getRemainingCooldown(uid, bc.getName());
            ConfigManager cfg = plugin.getConfigManager();
            if (cfg.isCooldownActionBar()) {
                String msg = cfg.format(cfg.getMsgCooldownActionBar(), "remaining", remaining);
                // The template already holds section-sign color codes from ConfigManager, and
                // fromLegacy turns them into a component for the action bar.
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        TextComponent.fromLegacy(msg));
            } else {
                player.sendMessage(cfg.getPrefix() + cfg.format(
                        cfg.getMsgCooldownChat(), "remaining", remaining));
            }
            return;
        }

        // ── Execute commands ──────────────────────────────────────────────────
        if (bc.getCommands().isEmpty())
            return;

        // The cooldown starts only when there are commands to run, so a block with no commands
        // never starts one for the player.
        bm.setCooldown(uid, bc.getName());

        for (CommandEntry cmd : bc.getCommands()) {
            // The placeholders use the player's own position, not the clicked block's.
            String command = applyPlaceholders(cmd.getCommand(), player);
            if (cmd.getType() == CommandEntry.CommandType.CONSOLE) {
                // CONSOLE entries run with console authority; every other type runs as the player
                // and is subject to the player's own permissions.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            } else {
                player.performCommand(command);
            }
        }
    }

    // ── Clean up on quit ─────────────────────────────────────────────────────

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // This keeps a pending request from carrying over into a later session. Cooldown entries
        // are held in BlockManager and are not touched here.
        pendingCreation.remove(event.getPlayer().getUniqueId());
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private String applyPlaceholders(String command, Player player) {
        // replace is literal and changes every occurrence, and any unknown placeholder stays as
        // written; for example "tp {x} {y} {z}" becomes "tp 10 64 -5" for a player standing in
        // that block.
        return command
                .replace("{player}", player.getName())
                .replace("{world}", player.getWorld().getName())
                .replace("{x}", String.valueOf(player.getLocation().getBlockX()))
                .replace("{y}", String.valueOf(player.getLocation().getBlockY()))
                .replace("{z}", String.valueOf(player.getLocation().getBlockZ()));
    }

    private String formatLoc(Location loc) {
        // The text shows integer block coordinates in gray, for example "(10, 64, -5 in world)".
        return ChatColor.GRAY + "(" + loc.getBlockX() + ", " + loc.getBlockY() +
                ", " + loc.getBlockZ() + " in " + loc.getWorld().getName() + ")";
    }
}
