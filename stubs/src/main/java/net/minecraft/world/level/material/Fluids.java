// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluids: plain, for running JalnoVel here.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid());
    /**
     * Plain paired FlowingFluid objects, not Minecraft's WaterFluid and LavaFluid subclasses with
     * their own rules.
     */
    public static final FlowingFluid WATER = register("water", new FlowingFluid().pair(FLOWING_WATER));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid());
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid().pair(FLOWING_LAVA));
    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
