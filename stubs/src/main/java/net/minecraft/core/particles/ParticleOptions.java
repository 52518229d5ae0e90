// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions: plain, for running JalnoVel here.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
