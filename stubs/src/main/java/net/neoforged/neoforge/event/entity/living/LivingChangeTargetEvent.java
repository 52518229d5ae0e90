// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

/** Posted when a mob is about to change its target; cancelled, the target stays. */
public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    @Nullable private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.newTarget = originalTarget;
    }

    @Nullable public LivingEntity getNewAboutToBeSetTarget() { return newTarget; }

    public interface ILivingTargetType {}

    public enum LivingTargetType implements ILivingTargetType { MOB_TARGET, BEHAVIOR_TARGET }
}
