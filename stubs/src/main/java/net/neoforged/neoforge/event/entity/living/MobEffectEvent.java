// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.MobEffectEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

public abstract class MobEffectEvent extends LivingEvent {
    @Nullable protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, @Nullable MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    @Nullable public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Posted after an effect was added or updated on the entity. */
    public static class Added extends MobEffectEvent {
        @Nullable private final Entity source;

        public Added(LivingEntity living, @Nullable MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, @Nullable Entity source) {
            super(living, newEffectInstance);
            this.source = source;
        }

        @Override public MobEffectInstance getEffectInstance() { return super.getEffectInstance(); }
        @Nullable public Entity getEffectSource() { return source; }
    }

    /** Posted before an effect is applied; DEFAULT leaves it to the entity's canBeAffected. */
    public static class Applicable extends MobEffectEvent {
        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }

        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance) { super(living, effectInstance); }

        @Override public MobEffectInstance getEffectInstance() { return super.getEffectInstance(); }
        public boolean getApplicationResult() { return result == Result.DEFAULT ? getEntity().canBeAffected(effectInstance) : result == Result.APPLY; }
    }

    /** Posted before an effect is removed; cancelled, it stays. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        public Remove(LivingEntity living, Holder<MobEffect> effect) { super(living, living.getEffect(effect)); }
        public Remove(LivingEntity living, MobEffectInstance effectInstance) { super(living, effectInstance); }
    }

    /** Posted when an effect runs out; cancelled, it is kept. */
    public static class Expired extends MobEffectEvent implements ICancellableEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) { super(living, effectInstance); }
    }
}
