// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType: plain, for running JalnoVel here.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    public ParticleType(boolean overrideLimiter) {}
}
