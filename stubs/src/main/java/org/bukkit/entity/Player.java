// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    /** Runs a command line, without its leading slash, as this player. */
    boolean performCommand(String command);

    boolean isOnline();

    Spigot spigot();

    interface Spigot {

        void sendMessage(ChatMessageType type, BaseComponent component);
    }
}
