// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Slime: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }
    /**
     * Unlike vanilla, only max health follows the size here; vanilla's setSize also scales
     * movement speed, attack damage and the xp reward.
     */
    public void setSize(int s, boolean resetHealth) {
        size = Math.max(1, Math.min(s, 127));
        refreshDimensions();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(size * size);
        if (resetHealth) setHealth(getMaxHealth());
    }
    @Override public EntityDimensions getDimensions(Pose pose) { return getType().getDimensions().scale(size); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Size", size - 1); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { setSize(tag.getInt("Size") + 1, false); super.readAdditionalSaveData(tag); }
}
