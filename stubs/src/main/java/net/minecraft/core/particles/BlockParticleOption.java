// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.BlockParticleOption: plain, for running JalnoVel here.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {}
}
