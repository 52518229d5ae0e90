// Stand-in for Minecraft 1.21.1's net.minecraft.world.flag.FeatureFlagSet: plain, for running JalnoVel here.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private final long mask;
    FeatureFlagSet(long mask) { this.mask = mask; }
    @Override public boolean equals(Object o) { return o instanceof FeatureFlagSet f && f.mask == mask; }
    @Override public int hashCode() { return Long.hashCode(mask); }
}
