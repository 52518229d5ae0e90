// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ItemParticleOption: plain, for running JalnoVel here.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {}
}
