// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.crafting.RecipeManager: plain, for running JalnoVel here.
// Loads data/<ns>/recipe/<path>.json through the serializer named by "type" (its MapCodec), skipping unknown types.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    /**
     * The registries argument is dropped in this stub, so fromJson parses with plain JsonOps. The
     * game keeps the registries and decodes recipes with registry-aware ops built from them.
     */
    public RecipeManager(HolderLookup.Provider registries) {}

    /** Reads every recipe file of the resource manager (the game does this on each data reload). */
    public void load(ResourceManager resources) {
        Map<ResourceLocation, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : resources.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(), path.substring("recipe/".length(), path.length() - 5));
            try (Reader reader = e.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                fromJson(id, json.getAsJsonObject()).ifPresent(r -> loaded.put(id, r));
            } catch (Exception ex) {
                LOGGER.error("Parsing error loading recipe {}", id, ex);
            }
        }
        byName = loaded;
        LOGGER.info("Loaded {} recipes", byName.size());
    }
    public static Optional<RecipeHolder<?>> fromJson(ResourceLocation id, JsonObject json) {
        ResourceLocation type = ResourceLocation.tryParse(json.has("type") ? json.get("type").getAsString() : "");
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) {
            LOGGER.warn("Skipping recipe {}: unknown type {}", id, json.get("type"));
            return Optional.empty();
        }
        Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow(msg -> new IllegalStateException(id + ": " + msg));
        return Optional.of(new RecipeHolder<>(id, recipe));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> list = new ArrayList<>();
        for (RecipeHolder<?> r : byName.values()) if (r.value().getType() == type) list.add((RecipeHolder<T>) r);
        return list;
    }
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<T> r : getAllRecipesFor(type)) if (r.value().matches(input, level)) return Optional.of(r);
        return Optional.empty();
    }
}
