// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.level.ExplosionKnockbackEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Posted for each entity an explosion pushes, with the velocity it is about to add. */
public class ExplosionKnockbackEvent extends ExplosionEvent {
    private final Entity entity;
    private Vec3 knockbackVelocity;

    public ExplosionKnockbackEvent(Level level, Explosion explosion, Entity entity, Vec3 knockbackVelocity) {
        super(level, explosion);
        this.entity = entity;
        this.knockbackVelocity = knockbackVelocity;
    }

    public Entity getAffectedEntity() { return entity; }
    public Vec3 getKnockbackVelocity() { return knockbackVelocity; }
    public void setKnockbackVelocity(Vec3 velocity) { this.knockbackVelocity = velocity; }
}
