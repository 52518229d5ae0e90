// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.EnderManAngerEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when an enderman is about to be angered by a player looking at it; cancelled, it is not. */
public class EnderManAngerEvent extends LivingEvent implements ICancellableEvent {
    private final Player player;

    public EnderManAngerEvent(LivingEntity enderman, Player player) { super(enderman); this.player = player; }

    public Player getPlayer() { return player; }
}
