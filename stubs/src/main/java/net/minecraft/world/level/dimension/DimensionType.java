// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.dimension.DimensionType: plain, for running JalnoVel here.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import java.util.OptionalLong;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, double coordinateScale, int minY, int height,
                            int logicalHeight) {
    public static final ResourceKey<DimensionType> OVERWORLD_KEY = key("overworld"), NETHER_KEY = key("the_nether"), END_KEY = key("the_end");
    public static final DimensionType DEFAULT_OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, 1.0, -64, 384, 384);
    public static final DimensionType DEFAULT_NETHER = new DimensionType(OptionalLong.of(18000L), false, true, 8.0, 0, 256, 128);
    public static final DimensionType DEFAULT_END = new DimensionType(OptionalLong.of(6000L), false, false, 1.0, 0, 256, 256);

    private static ResourceKey<DimensionType> key(String name) { return ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace(name)); }
    public boolean hasFixedTime() { return fixedTime.isPresent(); }
    public static double getTeleportationScale(DimensionType from, DimensionType to) { return from.coordinateScale() / to.coordinateScale(); }

    /** Reads a {@code data/<ns>/dimension_type/<name>.json} file. */
    public static DimensionType fromJson(JsonObject json) {
        // Missing keys fall back to defaults here, while Minecraft's dimension type codec rejects
        // a file lacking required fields such as has_skylight, min_y or height; its extra fields,
        // like ultrawarm, are not read.
        return new DimensionType(json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                bool(json, "has_skylight", true), bool(json, "has_ceiling", false),
                json.has("coordinate_scale") ? json.get("coordinate_scale").getAsDouble() : 1.0, json.has("min_y") ? json.get("min_y").getAsInt() : 0,
                json.has("height") ? json.get("height").getAsInt() : 256, json.has("logical_height") ? json.get("logical_height").getAsInt() : 256);
    }
    private static boolean bool(JsonObject json, String key, boolean fallback) { return json.has(key) ? json.get(key).getAsBoolean() : fallback; }
}
