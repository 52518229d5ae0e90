// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome: plain, for running JalnoVel here.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    public static final Holder<Biome> PLAINS = holder("plains", 0.8f, true);
    public static final Holder<Biome> NETHER_WASTES = holder("nether_wastes", 2.0f, false);
    public static final Holder<Biome> THE_END = holder("the_end", 0.5f, false);
    private final boolean hasPrecipitation;

    public Biome(float baseTemperature, boolean hasPrecipitation) { this.hasPrecipitation = hasPrecipitation; }
    public boolean hasPrecipitation() { return hasPrecipitation; }

    /** A biome holder under {@code minecraft:<name>}, so that biome tags read from data answer for it. */
    public static Holder<Biome> holder(String name, float temperature, boolean precipitation) {
        return holder(ResourceLocation.withDefaultNamespace(name), temperature, precipitation);
    }
    public static Holder<Biome> holder(ResourceLocation id, float temperature, boolean precipitation) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, id), new Biome(temperature, precipitation));
    }
}
