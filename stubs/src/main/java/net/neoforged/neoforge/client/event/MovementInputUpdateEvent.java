// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.MovementInputUpdateEvent: the local player's input this tick.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final Input input;
    public MovementInputUpdateEvent(Player player, Input input) { this.player = player; this.input = input; }
    public Player getEntity() { return player; }
    public Input getInput() { return input; }
}
