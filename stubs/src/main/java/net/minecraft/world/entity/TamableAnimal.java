// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.TamableAnimal: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable private UUID ownerUUID;
    private boolean tame, orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Nullable @Override public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(@Nullable UUID id) { ownerUUID = id; }
    public boolean isTame() { return tame; }
    public boolean isOrderedToSit() { return orderedToSit; }
    public boolean unableToMoveToOwner() { return isOrderedToSit() || isPassenger() || getLeashHolder() != null; }
    /**
     * Teleports straight beside the owner without checking the spot, unlike Minecraft, which tries
     * up to ten nearby positions and moves only to a free, safe one.
     */
    public void tryToTeleportToOwner() {
        LivingEntity owner = getOwner();
        if (owner != null) teleportTo(owner.getX() + random.nextInt(3) - 1, owner.getY(), owner.getZ() + random.nextInt(3) - 1);
    }
    public boolean shouldTryTeleportToOwner() { LivingEntity o = getOwner(); return o != null && distanceToSqr(o) >= 144.0; }

    @Override
    public boolean isAlliedTo(Entity other) {
        if (isTame()) { LivingEntity owner = getOwner(); if (other == owner) return true; if (owner != null) return owner.isAlliedTo(other); }
        return super.isAlliedTo(other);
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) { ownerUUID = tag.getUUID("Owner"); tame = true; }
        orderedToSit = tag.getBoolean("Sitting");
    }
}
