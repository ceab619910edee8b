/*
 * Runs the plug-in's whole life through console lines and checks only what it prints and what it
 * leaves in its data folder. Each test gets a fresh folder and a newly started server, so files
 * begin as the plug-in writes them on enable. The run and after helpers clear one shared buffer
 * before each step, so an assertion sees only that step's output. The yml helper re-reads
 * blocks.yml from disk, which proves what was saved, not what is held in memory.
 */
package com.dornetor.clickblockcommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plug-in from the build output in the stand-in server, as a server loads it, and
 * drives it by console lines: commands, joins, clicks and quits.
 */
class ClickBlockCommandTest {

    /**
     * JUnit makes a new empty folder for each test, so no blocks or edited config leak from one
     * test to the next.
     */
    @TempDir
    Path dir;

    /**
     * Shared by run and after, which both reset it; any output printed outside those helpers is
     * dropped at the next call.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush is on, so every printed line is already in the buffer when a helper reads it
        // back.
        server = new StandInServer(dir.toFile(), new PrintStream(console, true, StandardCharsets.UTF_8));
        // Loads the compiled classes and resources, so the main sources must be built into
        // target/classes before these tests run.
        server.loadPlugin(new File("target/classes"));
    }

    /** Runs console lines and returns what the server printed meanwhile. */
    private String run(String... lines) throws InterruptedException {
        // Without this reset, the returned text would also hold output from earlier steps and
        // could satisfy a contains check by accident.
        console.reset();
        for (String line : lines) {
            server.step(line);
        }
        return console.toString(StandardCharsets.UTF_8);
    }

    /** Advances the server's scheduler and returns what it printed meanwhile. */
    private String after(long ticks) {
        // Ticks advance the scheduler without any console line, so delayed tasks such as
        // registration time-outs print here.
        console.reset();
        server.advance(ticks);
        return console.toString(StandardCharsets.UTF_8);
    }

    private Path data(String file) {
        // The plug-in's data folder under the temporary server root; config.yml and blocks.yml
        // live here.
        return dir.resolve("plugins/V-ClickBlockCommand/" + file);
    }

    private void edit(String file, String regex, String replacement) throws IOException {
        // replaceAll treats the regex and any $ or backslash in the replacement specially, and a
        // pattern that matches nothing leaves the file unchanged without any error.
        Files.writeString(data(file), Files.readString(data(file)).replaceAll(regex, replacement));
    }

    /** What blocks.yml holds at path, or null. */
    private Object yml(String path) {
        // SnakeYAML reads whole numbers as Integer, so assertEquals(10, yml(...)) compares two
        // boxed Integers and passes.
        return YamlConfiguration.loadConfiguration(data("blocks.yml").toFile()).get(path);
    }

    /** alice joins as op and registers door at 10 64 -5 in world. */
    private String registerDoor() throws InterruptedException {
        // Joining must come first so that "as alice" has a player to act as, and create must come
        // before the click that picks the block.
        return run("join alice op", "as alice cbc create door", "click alice right world 10 64 -5");
    }

    // ---- One test a job ----

    @Test
    void enablingWritesDefaultsAndRegistersCommandsAndDisablingSavesBlocks() throws Exception {
        assertTrue(Files.readString(data("config.yml")).contains("trigger-action: RIGHT_CLICK"));
        // A fresh folder gets an empty blocks map, so the list commands below report zero blocks.
        assertEquals("blocks: {}\n", Files.readString(data("blocks.yml")));
        assertTrue(run("cbc list").contains("Block List (0)"));
        assertTrue(run("ClickBlockCommand list").contains("Block List (0)"));

        registerDoor();
        // The file is removed before stopping, so finding door again proves that disabling writes
        // blocks.yml.
        Files.delete(data("blocks.yml"));
        server.stop();
        assertEquals("world", yml("blocks.door.world"));
    }

    @Test
    void helpGoesToHoldersOfAnyPermissionAndOthersGetNoPermission() throws Exception {
        assertTrue(run("cbc").contains("/cbc create <name> — Register a block"));
        assertTrue(run("cbc nonsense").contains("/cbc reload — Reload plugin data"));
        String refused = run("join bob", "as bob cbc nonsense");
        assertTrue(refused.contains("[bob] [V-CBC] You don't have permission to do that!"));
        assertFalse(refused.contains("Help"));
    }

    @Test
    void createThenClickRegistersTheClickedBlock() throws Exception {
        String out = registerDoor();
        assertTrue(out.contains("[alice] [V-CBC] Block command door created at (10, 64, -5 in world)!"), out);
        assertTrue(out.contains("Click cancelled: true"));
        assertEquals(10, yml("blocks.door.x"));
        assertEquals(-5, yml("blocks.door.z"));
    }

    @Test
    void addcmdGivesRisingIdsAndKeepsEveryWord() throws Exception {
        registerDoor();
        // The console may add commands, and the whole tail, placeholder included, is stored as one
        // command line.
        assertTrue(run("cbc addcmd door -c say hello to {player}").contains("Added Console command (ID: 1) to block door!"));
        // The name is matched without regard to case and echoed as typed, and the upper-case flag
        // -P is accepted as Player.
        assertTrue(run("as alice cbc addcmd Door -P me waves").contains("Added Player command (ID: 2) to block Door!"));
        assertEquals("say hello to {player}", yml("blocks.door.commands.1.command"));
        assertEquals("CONSOLE", yml("blocks.door.commands.1.type"));
        assertEquals("PLAYER", yml("blocks.door.commands.2.type"));
    }

    @Test
    void removecmdRemovesOneIdOrAllAndIdsAreNotReused() throws Exception {
        registerDoor();
        run("cbc addcmd door -c say one", "cbc addcmd door -c say two", "cbc addcmd door -c say three");
        assertTrue(run("cbc removecmd door 2").contains("Removed command ID 2 from block door!"));
        // Only ID 2 goes; ID 3 keeps its number instead of moving down.
        assertNull(yml("blocks.door.commands.2"));
        assertEquals("say three", yml("blocks.door.commands.3.command"));

        assertTrue(run("cbc removecmd door ALLCMD").contains("Removed all commands from block door!"));
        assertNull(yml("blocks.door.commands"));
        // After every command is removed the next ID is still 4, so the counter outlives the
        // commands.
        assertTrue(run("cbc addcmd door -c say four").contains("(ID: 4)"));
    }

    @Test
    void deleteRemovesTheBlock() throws Exception {
        registerDoor();
        assertTrue(run("cbc delete DOOR").contains("Block command DOOR has been deleted!"));
        assertNull(yml("blocks.door"));
        assertTrue(run("cbc info door").contains("Block command door does not exist!"));
    }

    @Test
    void listNamesEachBlockWithCommandCountAndPosition() throws Exception {
        registerDoor();
        // A left click completes a registration even though runs default to right clicks, so
        // registration ignores trigger-action.
        run("cbc addcmd door -c say hi", "as alice cbc create gate", "click alice left world_nether -3 5 7");
        String out = run("cbc list");
        assertTrue(out.contains("Block List (2)"), out);
        assertTrue(out.contains("door | 1 cmd(s) | 10, 64, -5 (world)"));
        assertTrue(out.contains("gate | 0 cmd(s) | -3, 5, 7 (world_nether)"));
    }

    @Test
    void infoShowsWorldPositionAndMarkedCommands() throws Exception {
        registerDoor();
        run("cbc addcmd door -c say hi", "cbc addcmd door -p me waves");
        String out = run("as alice cbc info Door");
        assertTrue(out.contains("[alice]   World: world"), out);
        assertTrue(out.contains("Pos:   10, 64, -5"));
        assertTrue(out.contains("#1 [C] say hi"));
        assertTrue(out.contains("#2 [P] me waves"));
    }

    @Test
    void reloadTakesEditsOfConfigAndBlocksOnDisk() throws Exception {
        // The reload must re-read config.yml, since the old message text would not contain Fresh!.
        edit("config.yml", "plugin-reloaded: .*", "plugin-reloaded: \"&aFresh!\"");
        // Writing blocks.yml directly checks that reload replaces the in-memory blocks with those
        // on disk.
        Files.writeString(data("blocks.yml"), "blocks:\n  well:\n    world: world\n    x: 1\n    y: 2\n    z: 3\n");
        assertTrue(run("cbc reload").contains("[Console] [V-CBC] Fresh!"));
        assertTrue(run("cbc list").contains("well | 0 cmd(s) | 1, 2, 3 (world)"));
    }

    @Test
    void tabCompletesSubcommandsNamesFlagsIdsAndPlaceholders() throws Exception {
        registerDoor();
        run("cbc addcmd door -c say hi", "join bob");
        // An empty last word offers every subcommand in this fixed order; "RE" below shows that
        // prefixes match without regard to case.
        assertEquals("[create, addcmd, removecmd, delete, list, info, reload]", run("tab alice cbc ").trim());
        assertEquals("[removecmd, reload]", run("tab alice cbc RE").trim());
        assertEquals("[door]", run("tab alice cbc info D").trim());
        assertEquals("[-c, -p]", run("tab alice cbc addcmd door ").trim());
        // The lower-case allcmd keyword comes first, then the block's existing IDs.
        assertEquals("[allcmd, 1]", run("tab alice cbc removecmd door ").trim());
        assertEquals("[{player}]", run("tab alice cbc addcmd door -c say {p").trim());
        // bob lacks the permission, so he gets no suggestions at all.
        assertEquals("[]", run("tab bob cbc ").trim());
    }

    @Test
    void clickRunsConsoleAndPlayerCommandsInIdOrderWithPlaceholders() throws Exception {
        registerDoor();
        run("cbc addcmd door -p me waves", "cbc addcmd door -c give {player} apple {world} {x} {y} {z}",
                "tp alice world_nether -0.5 70 12.9");
        String out = run("click alice right world 10 64 -5");
        int player = out.indexOf("alice issued server command: /me waves");
        // Positions are floored: x -0.5 gives -1 and z 12.9 gives 12, and {world} is world_nether
        // although the block is in world.
        int console = out.indexOf("Console issued server command: /give alice apple world_nether -1 70 12");
        // The player command has ID 1 and the console command ID 2, so commands run in ID order
        // whatever their type.
        assertTrue(player >= 0 && console > player, out);
        // The off-hand half of the right click runs nothing and shows no cooldown.
        assertFalse(out.contains("action bar"), out);
    }

    @Test
    void secondClickWithinCooldownRunsNothingAndSaysSo() throws Exception {
        registerDoor();
        // The first click runs say hi and starts the cooldown, so the click below falls inside it.
        run("cbc addcmd door -c say hi", "click alice right world 10 64 -5");
        String out = run("click alice right world 10 64 -5");
        assertFalse(out.contains("/say hi"), out);
        // With the default three-second cooldown, the time left prints with one decimal, here
        // between 0.0s and 3.9s.
        assertTrue(out.matches("(?s).*\\[alice action bar\\] Cooldown: [0-3]\\.\\ds\n.*"), out);

        edit("config.yml", "cooldown-actionbar: true", "cooldown-actionbar: false");
        run("cbc reload");
        out = run("click alice right world 10 64 -5");
        // With the action bar turned off, the same wait goes to chat as a message.
        assertTrue(out.contains("[alice] [V-CBC] Please wait "), out);
        assertFalse(out.contains("/say hi"));
    }

    @Test
    void blocksAndCommandsOutliveARestart() throws Exception {
        registerDoor();
        run("cbc addcmd door -c say hi", "cbc addcmd door -p me waves", "as alice cbc create gate",
                "click alice right world_the_end 0 0 0");
        // Stopping saves, and start() builds a new server on the same folder, so the lists below
        // come from disk alone.
        server.stop();
        start();
        String list = run("cbc list");
        assertTrue(list.contains("door | 2 cmd(s) | 10, 64, -5 (world)"), list);
        assertTrue(list.contains("gate | 0 cmd(s) | 0, 0, 0 (world_the_end)"));
        assertTrue(run("cbc info door").contains("#2 [P] me waves"));
        // The next ID is 3 after the restart, so the counter is saved along with the commands.
        assertTrue(run("cbc addcmd door -c say more").contains("(ID: 3)"));
    }

    // ---- Rules ----

    @Test
    void createIsRefusedFromConsoleForABadNameAndForATakenName() throws Exception {
        assertTrue(run("cbc create door").contains("[Console] [V-CBC] This command can only be used by players."));
        registerDoor();
        assertTrue(run("as alice cbc create bad.name").contains("Name may only contain letters, numbers, underscores and hyphens."));
        assertTrue(run("as alice cbc create DOOR").contains("A block command named 'DOOR' already exists!"));
        // None of the refused creates left a pending registration, so this click is not taken as
        // one and is not cancelled.
        assertTrue(run("click alice right world 0 0 0").contains("Click cancelled: false"));
    }

    @Test
    void aUsedLocationTakesNoSecondBlock() throws Exception {
        registerDoor();
        String out = run("as alice cbc create gate", "click alice left world 10 64 -5");
        assertTrue(out.contains("That block is already used by block command 'door'!"), out);
        assertNull(yml("blocks.gate"));
        // The same x, y and z in another world is a different block, so a location is keyed by its
        // world too.
        assertTrue(run("as alice cbc create gate", "click alice left world_nether 10 64 -5").contains("created"));
    }

    @Test
    void pendingRegistrationEndsOnQuitAndAfterItsOwnSixtySeconds() throws Exception {
        // Quitting ends the pending create, so after rejoining the click at 1 1 1 registers
        // nothing.
        run("join alice op", "as alice cbc create door", "quit alice", "join alice op");
        assertTrue(run("click alice right world 1 1 1").contains("Click cancelled: false"));

        run("as alice cbc create door");
        // At 20 ticks a second, 600 ticks are 30 seconds, half the 60-second window.
        after(600);
        // This click completes door halfway through its window; gate starts its own 60 seconds at
        // tick 600.
        run("click alice right world 1 1 1", "as alice cbc create gate");
        // door's timer comes due while gate is pending; gate keeps its own 60 seconds.
        assertEquals("", after(600));
        // Tick 1800 is 1200 ticks, or 60 seconds, after gate was created, so only now does gate
        // time out.
        assertTrue(after(600).contains("[alice] [V-CBC] Block registration for 'gate' timed out."));
        assertTrue(run("click alice right world 2 2 2").contains("Click cancelled: false"));
        assertNull(yml("blocks.gate"));
    }

    @Test
    void aNameTakenWhilePendingIsReportedAsExisting() throws Exception {
        run("join alice op", "join carol op", "as alice cbc create door", "as carol cbc create door",
                "click alice right world 1 1 1");
        // Both creates were accepted while door was free; the name is checked again on the click,
        // and carol's click is refused.
        String out = run("click carol right world 2 2 2");
        assertTrue(out.contains("[carol] [V-CBC] A block command named 'door' already exists!"), out);
        assertTrue(run("cbc list").contains("Block List (1)"));
    }

    @Test
    void triggerActionPicksTheClickThatRuns() throws Exception {
        registerDoor();
        run("cbc addcmd door -c say hi");
        // A zero cooldown lets each click in the loop below run the command.
        edit("config.yml", "cooldown: 3", "cooldown: 0");
        // trigger-action, then whether a left click and a right click run the command
        String[][] cases = {{"LEFT_CLICK", "true", "false"}, {"both", "true", "true"}, {"MIDDLE", "false", "true"}};
        for (String[] c : cases) {
            edit("config.yml", "trigger-action: .*", "trigger-action: " + c[0]);
            run("cbc reload");
            assertEquals(c[1], String.valueOf(run("click alice left world 10 64 -5").contains("/say hi")), c[0]);
            assertEquals(c[2], String.valueOf(run("click alice right world 10 64 -5").contains("/say hi")), c[0]);
        }
    }

    @Test
    void cancelInteractionCancelsClicksOnRegisteredBlocksOnly() throws Exception {
        registerDoor();
        assertTrue(run("click alice right world 10 64 -5").contains("Click cancelled: true"));
        assertTrue(run("click alice right world 11 64 -5").contains("Click cancelled: false"));
        edit("config.yml", "cancel-interaction: true", "cancel-interaction: false");
        run("cbc reload");
        assertTrue(run("click alice right world 10 64 -5").contains("Click cancelled: false"));
    }

    @Test
    void loadingDropsBadEntriesSortsIdsAndSkipsUnloadedWorlds() throws Exception {
        // The x key is not numeric and NOTHING is no valid type, so both are dropped, while the
        // lower-case console is accepted; moon names a world that is not loaded.
        Files.writeString(data("blocks.yml"), String.join("\n", "blocks:", "  door:",
                "    world: world", "    x: 1", "    y: 2", "    z: 3", "    next-id: 11", "    commands:",
                "      10: {type: console, command: say ten}", "      x: {type: CONSOLE, command: say x}",
                "      3: {type: NOTHING, command: say three}", "      2: {type: PLAYER, command: me two}",
                "  moon:", "    world: moon", ""));
        run("cbc reload");
        String info = run("cbc info door");
        assertTrue(info.contains("Commands (2):"), info);
        int two = info.indexOf("#2 [P] me two");
        // IDs are sorted as numbers, so 2 comes before 10, where text order would put "10" first.
        assertTrue(two >= 0 && info.indexOf("#10 [C] say ten") > two, info);
        assertTrue(run("cbc list").contains("Block List (1)"));
        // The saved next-id of 11 is used even though the highest remaining ID is 10.
        assertTrue(run("cbc addcmd door -c say next").contains("(ID: 11)"));
        // Saving keeps the block whose world is not loaded.
        assertEquals("moon", yml("blocks.moon.world"));
    }

    @Test
    void subcommandsAnswerUsageNotFoundAndInvalidArguments() throws Exception {
        registerDoor();
        String[][] cases = {
            {"as alice cbc create", "Usage: /ClickBlockCommand create <name>"},
            {"cbc addcmd door -c", "Usage: /ClickBlockCommand addcmd <name> <-c|-p> <command>"},
            {"cbc addcmd ghost -c say hi", "Block command ghost does not exist!"},
            {"cbc addcmd door -x say hi", "Invalid type flag! Use -c (Console) or -p (Player)."},
            {"cbc removecmd door", "Usage: /ClickBlockCommand removecmd <name> <cmd-id|allcmd>"},
            {"cbc removecmd ghost 1", "Block command ghost does not exist!"},
            {"cbc removecmd door one", "Invalid argument! Provide a numeric ID or 'allcmd'."},
            {"cbc removecmd door 7", "Command ID 7 not found in block door!"},
            {"cbc info", "Usage: /ClickBlockCommand info <name>"},
            {"cbc info ghost", "Block command ghost does not exist!"},
            {"cbc delete", "Usage: /ClickBlockCommand delete <name>"},
            {"cbc delete ghost", "Block command ghost does not exist!"},
        };
        // Each case is a refusal, so none of them may add, remove or delete anything.
        for (String[] c : cases) {
            assertTrue(run(c[0]).contains(c[1]), c[0]);
        }
        assertNull(yml("blocks.door.commands"));
    }

    @Test
    void aPlayerWithoutThePermissionIsRefused() throws Exception {
        registerDoor();
        run("join bob");
        for (String sub : new String[] {"create gate", "addcmd door -c say hi", "removecmd door allcmd",
                "delete door", "list", "info door", "reload"}) {
            // The permission is checked before each subcommand's own handling, so every one gets
            // the same refusal.
            assertTrue(run("as bob cbc " + sub).contains("[bob] [V-CBC] You don't have permission to do that!"), sub);
        }
        // No refused command, not even delete, removed the block.
        assertNotNull(yml("blocks.door"));
    }
}
