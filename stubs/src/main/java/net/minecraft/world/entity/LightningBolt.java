// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LightningBolt: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** Strikes once: burns and damages the entities in its box (5 damage, via thunderHit), then goes after its flash. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;
    private final java.util.Set<Entity> hitEntities = new java.util.HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); noCulling = true; }

    public void setCause(@Nullable ServerPlayer p) { cause = p; }
    public float getDamage() { return 5.0f; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}

    @Override
    public void tick() {
        super.tick();
        if (--life < 0) { discard(); return; }
        if (!level().isClientSide && !visualOnly && life == 1) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) {
                // Calls igniteForSeconds and hurt directly rather than thunderHit, so reactions
                // such as a creeper becoming charged are skipped, and no fire is placed.
                if (hitEntities.add(e)) { e.igniteForSeconds(8.0f); e.hurt(damageSources().lightningBolt(), getDamage()); }
            }
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
}
