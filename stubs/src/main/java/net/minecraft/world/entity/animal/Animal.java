// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Animal: plain, for running JalnoVel here.
package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    /**
     * xpReward is fixed at 1; Minecraft's animals give 1 to 3.
     */
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); xpReward = 1; }
    public abstract boolean isFood(ItemStack stack);
    @Override public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    @Override public boolean removeWhenFarAway(double d) { return false; }
}
