// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.LivingConversionEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.entity.living;

import java.util.function.Consumer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingConversionEvent extends LivingEvent {
    protected LivingConversionEvent(LivingEntity entity) { super(entity); }

    /** Posted before an entity converts (zombie villager cure, drowning, ...); cancelled, it does not. */
    public static class Pre extends LivingConversionEvent implements ICancellableEvent {
        public Pre(LivingEntity entity, EntityType<? extends LivingEntity> outcome, Consumer<Integer> timer) { super(entity); }
    }
}
