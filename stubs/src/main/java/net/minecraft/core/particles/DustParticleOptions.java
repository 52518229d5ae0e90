// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.DustParticleOptions: plain, for running JalnoVel here.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {}
}
