// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit.command;

import java.util.List;

/** A command that a plug-in's plugin.yml declares, run by the executor that the plug-in sets. */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor)    { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer)  { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
