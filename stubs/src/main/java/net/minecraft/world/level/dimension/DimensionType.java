// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.dimension.DimensionType: plain, for running JalnoVel here.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import java.util.OptionalLong;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
                            double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks, int minY, int height, int logicalHeight,
                            ResourceLocation effectsLocation, float ambientLight) {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");
    public static final ResourceLocation NETHER_EFFECTS = ResourceLocation.withDefaultNamespace("the_nether");
    public static final ResourceLocation END_EFFECTS = ResourceLocation.withDefaultNamespace("the_end");
    public static final ResourceKey<DimensionType> OVERWORLD_KEY = key("overworld"), NETHER_KEY = key("the_nether"), END_KEY = key("the_end");
    public static final DimensionType DEFAULT_OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, true, false, -64, 384, 384, OVERWORLD_EFFECTS, 0f);
    public static final DimensionType DEFAULT_NETHER = new DimensionType(OptionalLong.of(18000L), false, true, true, false, 8.0, false, true, 0, 256, 128, NETHER_EFFECTS, 0.1f);
    public static final DimensionType DEFAULT_END = new DimensionType(OptionalLong.of(6000L), false, false, false, false, 1.0, false, false, 0, 256, 256, END_EFFECTS, 0f);

    private static ResourceKey<DimensionType> key(String name) { return ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace(name)); }
    public boolean hasFixedTime() { return fixedTime.isPresent(); }
    public int maxY() { return minY + height; }
    public static double getTeleportationScale(DimensionType from, DimensionType to) { return from.coordinateScale() / to.coordinateScale(); }

    /** Reads a {@code data/<ns>/dimension_type/<name>.json} file. */
    public static DimensionType fromJson(JsonObject json) {
        return new DimensionType(json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                bool(json, "has_skylight", true), bool(json, "has_ceiling", false), bool(json, "ultrawarm", false), bool(json, "natural", true),
                json.has("coordinate_scale") ? json.get("coordinate_scale").getAsDouble() : 1.0, bool(json, "bed_works", true),
                bool(json, "respawn_anchor_works", false), json.has("min_y") ? json.get("min_y").getAsInt() : 0,
                json.has("height") ? json.get("height").getAsInt() : 256, json.has("logical_height") ? json.get("logical_height").getAsInt() : 256,
                json.has("effects") ? ResourceLocation.parse(json.get("effects").getAsString()) : OVERWORLD_EFFECTS,
                json.has("ambient_light") ? json.get("ambient_light").getAsFloat() : 0f);
    }
    private static boolean bool(JsonObject json, String key, boolean fallback) { return json.has(key) ? json.get(key).getAsBoolean() : fallback; }
}
