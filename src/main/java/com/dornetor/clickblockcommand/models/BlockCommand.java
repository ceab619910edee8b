/*
 * Keeps a named block location with an ordered list of command entries, each given an id from a
 * counter that starts at 1. Adding takes the next id and appends the entry, and removing matches
 * entries by id. The second constructor restores a saved list and counter.
 */
package com.dornetor.clickblockcommand.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class BlockCommand {

    private final String name;
    private final Location location;
    private final List<CommandEntry> commands;
    private int nextId;

    public BlockCommand(String name, Location location) {
        this.name = name;
        this.location = location;
        this.commands = new ArrayList<>();
        this.nextId = 1;
    }

    public BlockCommand(String name, Location location, List<CommandEntry> commands, int nextId) {
        this.name = name;
        this.location = location;
        // Copies the given list, so later changes to the caller's list do not reach this block.
        this.commands = new ArrayList<>(commands);
        this.nextId = nextId;
    }

    /** Adiciona um comando e retorna o id atribuído. */
    public int addCommand(CommandEntry.CommandType type, String command) {
        // Post-increment: when nextId is 3, the entry gets id 3 and the counter becomes 4, so
        // removing or clearing entries never brings an id back.
        int id = nextId++;
        commands.add(new CommandEntry(id, type, command));
        return id;
    }

    /** Remove pelo id. Retorna true se encontrou e removeu. */
    public boolean removeCommand(int id) {
        // Drops every entry with that id and returns false when none matched.
        return commands.removeIf(e -> e.getId() == id);
    }

    /** Remove todos os comandos. */
    public void clearCommands() {
        commands.clear();
    }

    public String getName()       { return name; }
    public Location getLocation() { return location; }
    /**
     * Returns a new list each call, so adding to or removing from it leaves the stored commands
     * unchanged.
     */
    public List<CommandEntry> getCommands() { return new ArrayList<>(commands); }
    public int getNextId()        { return nextId; }
    public void setNextId(int id) { this.nextId = id; }
}
