// Stand-in for Minecraft 1.21.1's net.minecraft.world.flag.FeatureFlags: plain, for running JalnoVel here.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(1L);
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
}
