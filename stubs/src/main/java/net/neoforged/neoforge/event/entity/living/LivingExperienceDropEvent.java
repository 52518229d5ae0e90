// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike NeoForge's event, this keeps no attacking player and has no setter for the dropped
 * experience.
 */
public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    private int droppedExperience;

    public LivingExperienceDropEvent(LivingEntity entity, @Nullable Player attackingPlayer, int originalExperience) {
        super(entity);
        this.droppedExperience = originalExperience;
    }

    public int getDroppedExperience() { return droppedExperience; }
}
