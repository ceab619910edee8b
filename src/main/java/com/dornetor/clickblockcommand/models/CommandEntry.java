/*
 * Holds one command line that cannot change after construction: its id, whether it runs as console
 * or player, and its text.
 */
package com.dornetor.clickblockcommand.models;

public class CommandEntry {

    public enum CommandType {
        CONSOLE, PLAYER
    }

    private final int id;
    private final CommandType type;
    private final String command;

    public CommandEntry(int id, CommandType type, String command) {
        this.id      = id;
        this.type    = type;
        this.command = command;
    }

    public int getId()            { return id; }
    public CommandType getType()  { return type; }
    public String getCommand()    { return command; }

    @Override
    public String toString() {
        // For id 2, type PLAYER and text "spawn" this gives "[2] [PLAYER] spawn".
        return "[" + id + "] [" + type.name() + "] " + command;
    }
}
