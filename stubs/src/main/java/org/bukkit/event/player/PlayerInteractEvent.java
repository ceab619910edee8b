// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent {

    private final Player player;
    private final Action action;
    private final Block clickedBlock;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, Block clickedBlock, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public Player getPlayer()                 { return player; }
    public Action getAction()                 { return action; }
    public Block getClickedBlock()            { return clickedBlock; }
    public EquipmentSlot getHand()            { return hand; }
    /**
     * Here a plain flag; Bukkit's version maps cancelling onto its interacted-block and
     * item-in-hand results instead.
     */
    public boolean isCancelled()              { return cancelled; }
    public void setCancelled(boolean cancel)  { this.cancelled = cancel; }
}
