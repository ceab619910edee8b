/*
 * Handles the /ClickBlockCommand subcommands and their tab completion. onCommand sends the first
 * argument to one handler per subcommand. Each handler checks permission and argument count, looks
 * up the named BlockCommand through the BlockManager, changes or shows it, saves where needed, and
 * replies with messages from the ConfigManager. "create" does not make a block here: it records a
 * pending name on the click listener and schedules a 60-second timeout. Tab completion offers only
 * subcommands the sender is permitted to use and filters by the partly typed word.
 */
package com.dornetor.clickblockcommand.commands;

import com.dornetor.clickblockcommand.VClickBlockCommand;
import com.dornetor.clickblockcommand.managers.ConfigManager;
import com.dornetor.clickblockcommand.models.BlockCommand;
import com.dornetor.clickblockcommand.models.CommandEntry;
import com.dornetor.clickblockcommand.models.CommandEntry.CommandType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ClickBlockCommandHandler implements CommandExecutor, TabCompleter {

    private final VClickBlockCommand plugin;

    public ClickBlockCommandHandler(VClickBlockCommand plugin) {
        this.plugin = plugin;
    }

    // =========================================================================
    // Command dispatch
    // =========================================================================

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command with no subcommand shows the help page, which is itself gated on holding
        // at least one permission.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // The subcommand is matched in lower case, so "Create" and "CREATE" both work. An unknown
        // word falls through to help.
        switch (args[0].toLowerCase()) {
            case "create"     -> handleCreate(sender, args);
            case "addcmd"     -> handleAddCmd(sender, args);
            case "removecmd"  -> handleRemoveCmd(sender, args);
            case "delete"     -> handleDelete(sender, args);
            case "list"       -> handleList(sender);
            case "info"       -> handleInfo(sender, args);
            case "reload"     -> handleReload(sender);
            default           -> sendHelp(sender);
        }

        // The method always returns true, so Bukkit never prints the plugin.yml usage text; each
        // handler sends its own usage or error message instead.
        return true;
    }

    // =========================================================================
    // /cbc create <name>
    // =========================================================================

    private void handleCreate(CommandSender sender, String[] args) {
        // The player check comes first because the block is chosen by the sender clicking it. Then
        // come permission and argument count, where the minimum of 2 counts "create" itself plus
        // the name.
        if (!requirePlayer(sender)) return;
        if (!requirePermission(sender, "vcbc.create")) return;
        if (!requireArgs(sender, args, 2, "/ClickBlockCommand create <name>")) return;

        Player player = (Player) sender;
        String name = args[1];

        // Validate name
        if (!name.matches("[a-zA-Z0-9_\\-]+")) {
            sender.sendMessage(prefix() + ChatColor.RED + "Name may only contain letters, numbers, underscores and hyphens.");
            return;
        }

        // Only blocks already registered count as duplicates; the name is compared as getBlock
        // compares it.
        if (plugin.getBlockManager().getBlock(name) != null) {
            sender.sendMessage(prefix() + ChatColor.RED + "A block command named '" + ChatColor.YELLOW + name + ChatColor.RED + "' already exists!");
            return;
        }

        // Set pending
        plugin.getBlockClickListener().addPending(player.getUniqueId(), name);
        ConfigManager cfg = plugin.getConfigManager();
        sender.sendMessage(prefix() + cfg.format(cfg.getMsgClickToRegister(), "name", name));
        sender.sendMessage(ChatColor.GRAY + "(Right-click or left-click any block within 60 seconds.)");

        // Auto-expire after 60 seconds
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (plugin.getBlockClickListener().hasPending(player.getUniqueId(), name)) {
                plugin.getBlockClickListener().removePending(player.getUniqueId());
                if (player.isOnline()) {
                    player.sendMessage(prefix() + ChatColor.RED + "Block registration for '" + ChatColor.YELLOW + name + ChatColor.RED + "' timed out.");
                }
            }
        }, 60 * 20L);
    }

    // =========================================================================
    // /cbc addcmd <name> <-c|-p> <command>
    // =========================================================================

    private void handleAddCmd(CommandSender sender, String[] args) {
        // No player check is made here, so the console can also add commands. The minimum of 4
        // arguments is "addcmd", the name, the flag and at least one word of command.
        if (!requirePermission(sender, "vcbc.addcmd")) return;
        // args: addcmd <name> <-flag> <command...>
        if (!requireArgs(sender, args, 4, "/ClickBlockCommand addcmd <name> <-c|-p> <command>")) return;

        String name = args[1];
        String typeFlag = args[2].toLowerCase();
        // Everything after arg[2] is the command
        String cmdStr = String.join(" ", Arrays.copyOfRange(args, 3, args.length));

        // The block is looked up before the flag is checked, so an unknown name is reported even
        // when the flag is also wrong.
        BlockCommand bc = getBlockOrWarn(sender, name);
        if (bc == null) return;

        // The flag was lowercased above, so "-C" and "-P" are accepted. Any other value yields
        // null and is rejected below.
        CommandType type = switch (typeFlag) {
            case "-c" -> CommandType.CONSOLE;
            case "-p" -> CommandType.PLAYER;
            default   -> null;
        };

        if (type == null) {
            sender.sendMessage(prefix() + ChatColor.RED + "Invalid type flag! Use " + ChatColor.YELLOW + "-c" + ChatColor.RED + " (Console) or " + ChatColor.YELLOW + "-p" + ChatColor.RED + " (Player).");
            return;
        }

        // The id returned here is the one shown by info and taken by removecmd. Blocks are saved
        // straight after the change so it survives a restart.
        int id = bc.addCommand(type, cmdStr);
        plugin.getBlockManager().saveBlocks();

        ConfigManager cfg = plugin.getConfigManager();
        // RESET is appended after the coloured label so its colour does not run into the rest of
        // the configured message.
        String typeLabel = (type == CommandType.CONSOLE)
                ? ChatColor.AQUA + "Console"
                : ChatColor.YELLOW + "Player";
        // The placeholder names and their values are passed to format as alternating arguments.
        sender.sendMessage(prefix() + cfg.format(cfg.getMsgCmdAdded(), "type", typeLabel + ChatColor.RESET, "id", id, "name", name));
        sender.sendMessage(ChatColor.GRAY + "  Command: " + ChatColor.WHITE + cmdStr);
    }

    // =========================================================================
    // /cbc removecmd <name> <cmd-id|allcmd>
    // =========================================================================

    private void handleRemoveCmd(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "vcbc.removecmd")) return;
        if (!requireArgs(sender, args, 3, "/ClickBlockCommand removecmd <name> <cmd-id|allcmd>")) return;

        String name = args[1];
        String target = args[2];

        BlockCommand bc = getBlockOrWarn(sender, name);
        if (bc == null) return;

        ConfigManager cfg = plugin.getConfigManager();

        // "allcmd" is matched without regard to case and is checked before number parsing, because
        // it would otherwise fail as a non-numeric id.
        if (target.equalsIgnoreCase("allcmd")) {
            bc.clearCommands();
            plugin.getBlockManager().saveBlocks();
            sender.sendMessage(prefix() + cfg.format(cfg.getMsgCmdAllRemoved(), "name", name));
            return;
        }

        try {
            // Non-numeric text or a number outside the int range throws NumberFormatException and
            // gets the error below. A valid number with no matching entry makes removeCommand
            // return false, and nothing is saved.
            int id = Integer.parseInt(target);
            if (bc.removeCommand(id)) {
                plugin.getBlockManager().saveBlocks();
                sender.sendMessage(prefix() + cfg.format(cfg.getMsgCmdRemoved(), "id", id, "name", name));
            } else {
                sender.sendMessage(prefix() + cfg.format(cfg.getMsgCmdNotFound(), "id", id, "name", name));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(prefix() + ChatColor.RED + "Invalid argument! Provide a numeric ID or 'allcmd'.");
        }
    }

    // =========================================================================
    // /cbc delete <name>
    // =========================================================================

    private void handleDelete(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "vcbc.delete")) return;
        if (!requireArgs(sender, args, 2, "/ClickBlockCommand delete <name>")) return;

        String name = args[1];
        ConfigManager cfg = plugin.getConfigManager();

        // The boolean result chooses between the deleted and not-found messages.
        if (plugin.getBlockManager().deleteBlock(name)) {
            sender.sendMessage(prefix() + cfg.format(cfg.getMsgBlockDeleted(), "name", name));
        } else {
            sender.sendMessage(prefix() + cfg.format(cfg.getMsgBlockNotFound(), "name", name));
        }
    }

    // =========================================================================
    // /cbc list
    // =========================================================================

    private void handleList(CommandSender sender) {
        if (!requirePermission(sender, "vcbc.list")) return;

        // The header shows the number of blocks. Each block then gets one line with its command
        // count, its block coordinates and its world name.
        Collection<BlockCommand> blocks = plugin.getBlockManager().getAllBlocks();

        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage(ChatColor.YELLOW + "  V-ClickBlockCommand " + ChatColor.GRAY + "— Block List (" + ChatColor.WHITE + blocks.size() + ChatColor.GRAY + ")");
        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");

        if (blocks.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "  No block commands have been created yet.");
            sender.sendMessage(ChatColor.GRAY + "  Use " + ChatColor.YELLOW + "/cbc create <name>" + ChatColor.GRAY + " to get started.");
        } else {
            for (BlockCommand bc : blocks) {
                // getBlockX/Y/Z give whole-number block coordinates, so the listing shows the
                // block cell rather than exact positions.
                Location loc = bc.getLocation();
                sender.sendMessage(ChatColor.YELLOW + "  " + bc.getName()
                        + ChatColor.GRAY + " | " + ChatColor.WHITE + bc.getCommands().size() + " cmd(s)"
                        + ChatColor.GRAY + " | "
                        + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ()
                        + " (" + loc.getWorld().getName() + ")");
            }
        }

        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
    }

    // =========================================================================
    // /cbc info <name>
    // =========================================================================

    private void handleInfo(CommandSender sender, String[] args) {
        if (!requirePermission(sender, "vcbc.info")) return;
        if (!requireArgs(sender, args, 2, "/ClickBlockCommand info <name>")) return;

        String name = args[1];
        // The entries below are printed in the order getCommands returns them. Each shows its id
        // and a [C] or [P] tag matching the -c or -p flag used when it was added.
        BlockCommand bc = getBlockOrWarn(sender, name);
        if (bc == null) return;

        Location loc = bc.getLocation();
        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage(ChatColor.YELLOW + "  Block: " + ChatColor.WHITE + bc.getName());
        sender.sendMessage(ChatColor.GRAY + "  World: " + ChatColor.WHITE + loc.getWorld().getName());
        sender.sendMessage(ChatColor.GRAY + "  Pos:   " + ChatColor.WHITE
                + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
        sender.sendMessage(ChatColor.GRAY + "  Commands (" + bc.getCommands().size() + "):");

        if (bc.getCommands().isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "    (no commands — add with /cbc addcmd)");
        } else {
            for (CommandEntry cmd : bc.getCommands()) {
                String typeTag = (cmd.getType() == CommandType.CONSOLE)
                        ? ChatColor.AQUA + "[C]"
                        : ChatColor.YELLOW + "[P]";
                sender.sendMessage(ChatColor.GRAY + "    #" + cmd.getId() + " " + typeTag + ChatColor.WHITE + " " + cmd.getCommand());
            }
        }

        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage(ChatColor.GRAY + "  Legend: " + ChatColor.AQUA + "[C] " + ChatColor.GRAY + "= Console  "
                + ChatColor.YELLOW + "[P] " + ChatColor.GRAY + "= Player");
        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
    }

    // =========================================================================
    // /cbc reload
    // =========================================================================

    private void handleReload(CommandSender sender) {
        if (!requirePermission(sender, "vcbc.reload")) return;
        // Config is reloaded before blocks. The reply reads its message after the reload, so it
        // uses the newly loaded text.
        plugin.getConfigManager().load();
        plugin.getBlockManager().loadBlocks();
        sender.sendMessage(prefix() + plugin.getConfigManager().getMsgReloaded());
    }

    // =========================================================================
    // Help
    // =========================================================================

    private void sendHelp(CommandSender sender) {
        // Without any vcbc permission the sender gets the no-permission message instead of the
        // command list.
        if (!hasAnyPermission(sender)) {
            sender.sendMessage(prefix() + plugin.getConfigManager().getMsgNoPermission());
            return;
        }

        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage(ChatColor.YELLOW + "  V-ClickBlockCommand " + ChatColor.GRAY + "— Help");
        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage(ChatColor.YELLOW + "  /cbc create <name>" + ChatColor.GRAY + " — Register a block");
        sender.sendMessage(ChatColor.YELLOW + "  /cbc addcmd <name> <-c|-p> <command>" + ChatColor.GRAY + " — Add a command");
        sender.sendMessage(ChatColor.YELLOW + "  /cbc removecmd <name> <id|allcmd>" + ChatColor.GRAY + " — Remove command(s)");
        sender.sendMessage(ChatColor.YELLOW + "  /cbc delete <name>" + ChatColor.GRAY + " — Delete a block command");
        sender.sendMessage(ChatColor.YELLOW + "  /cbc list" + ChatColor.GRAY + " — List all block commands");
        sender.sendMessage(ChatColor.YELLOW + "  /cbc info <name>" + ChatColor.GRAY + " — View block command details");
        sender.sendMessage(ChatColor.YELLOW + "  /cbc reload" + ChatColor.GRAY + " — Reload plugin data");
        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage(ChatColor.GRAY + "  Flags: " + ChatColor.AQUA + "-c" + ChatColor.GRAY + " = Console  "
                + ChatColor.YELLOW + "-p" + ChatColor.GRAY + " = Player");
        sender.sendMessage(ChatColor.GRAY + "  Placeholders in commands: " + ChatColor.WHITE
                + "{player} {world} {x} {y} {z}");
        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
    }

    // =========================================================================
    // Tab Completion
    // =========================================================================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list is returned rather than null, because null makes Bukkit fall back to
        // suggesting online player names.
        if (!hasAnyPermission(sender)) return List.of();

        List<String> completions = new ArrayList<>();

        // The first argument offers only the subcommands that requirePermission would allow for
        // this sender.
        if (args.length == 1) {
            // vcbc.* offers every subcommand, as it grants each one in requirePermission.
            boolean all = sender.hasPermission("vcbc.*");
            if (all || sender.hasPermission("vcbc.create"))    completions.add("create");
            if (all || sender.hasPermission("vcbc.addcmd"))    completions.add("addcmd");
            if (all || sender.hasPermission("vcbc.removecmd")) completions.add("removecmd");
            if (all || sender.hasPermission("vcbc.delete"))    completions.add("delete");
            if (all || sender.hasPermission("vcbc.list"))      completions.add("list");
            if (all || sender.hasPermission("vcbc.info"))      completions.add("info");
            if (all || sender.hasPermission("vcbc.reload"))    completions.add("reload");

        } else if (args.length == 2) {
            // The second argument completes existing block names for the subcommands that take
            // one. "create" is left out because it needs a new name.
            switch (args[0].toLowerCase()) {
                case "addcmd", "removecmd", "delete", "info" ->
                    completions.addAll(plugin.getBlockManager().getAllNames());
            }

        } else if (args.length == 3) {
            switch (args[0].toLowerCase()) {
                case "addcmd"    -> completions.addAll(List.of("-c", "-p"));
                case "removecmd" -> {
                    // removecmd's third argument offers "allcmd" plus each current entry id of the
                    // named block. It offers nothing when the typed name matches no block.
                    BlockCommand bc = plugin.getBlockManager().getBlock(args[1]);
                    if (bc != null) {
                        completions.add("allcmd");
                        bc.getCommands().forEach(e -> completions.add(String.valueOf(e.getId())));
                    }
                }
            }

        } else if (args.length >= 4 && args[0].equalsIgnoreCase("addcmd")) {
            // Suggest placeholders
            completions.addAll(List.of("{player}", "{world}", "{x}", "{y}", "{z}"));
        }

        // Filter by typed text
        String input = args[args.length - 1].toLowerCase();
        return completions.stream()
                .filter(c -> c.toLowerCase().startsWith(input))
                .collect(Collectors.toList());
    }

    // =========================================================================
    // Utility helpers
    // =========================================================================

    private boolean requirePlayer(CommandSender sender) {
        if (sender instanceof Player) return true;
        sender.sendMessage(prefix() + ChatColor.RED + "This command can only be used by players.");
        return false;
    }

    private boolean requirePermission(CommandSender sender, String perm) {
        // The vcbc.* node grants every subcommand, next to the node for each one.
        if (sender.hasPermission(perm) || sender.hasPermission("vcbc.*")) return true;
        sender.sendMessage(prefix() + plugin.getConfigManager().getMsgNoPermission());
        return false;
    }

    private boolean requireArgs(CommandSender sender, String[] args, int min, String usage) {
        // min counts the subcommand word too, so 2 means the subcommand plus one argument.
        if (args.length >= min) return true;
        sender.sendMessage(prefix() + ChatColor.RED + "Usage: " + ChatColor.YELLOW + usage);
        return false;
    }

    /**
     * On a miss the not-found message is sent here and null is returned, so callers only need to
     * return.
     */
    private BlockCommand getBlockOrWarn(CommandSender sender, String name) {
        BlockCommand bc = plugin.getBlockManager().getBlock(name);
        if (bc == null) {
            sender.sendMessage(prefix() + plugin.getConfigManager().format(
                    plugin.getConfigManager().getMsgBlockNotFound(), "name", name));
        }
        return bc;
    }

    private String prefix() {
        return plugin.getConfigManager().getPrefix();
    }

    private boolean hasAnyPermission(CommandSender sender) {
        // The same eight nodes are checked in requirePermission, so help and tab completion are
        // hidden only from senders who could use no subcommand at all.
        return sender.hasPermission("vcbc.*")
                || sender.hasPermission("vcbc.create")
                || sender.hasPermission("vcbc.addcmd")
                || sender.hasPermission("vcbc.removecmd")
                || sender.hasPermission("vcbc.delete")
                || sender.hasPermission("vcbc.list")
                || sender.hasPermission("vcbc.info")
                || sender.hasPermission("vcbc.reload");
    }
}
