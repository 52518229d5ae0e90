// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: plain, for running JalnoVel here (the integrated server).
// Levels: overworld, nether, end and each data/<ns>/dimension/<name>.json; damage and dimension types come from data too.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.ClasspathResources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess.Frozen registryAccess;
    private final ResourceManager resourceManager;
    private final RecipeManager recipeManager;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    private boolean usesAuthentication = true, stopped;
    private GameType defaultGameType = GameType.SURVIVAL;

    /** Builds the server from the data found on {@code loader}'s classpath (after the mod's registries are filled). */
    public MinecraftServer(ClassLoader loader) {
        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        dimensionTypes.register(DimensionType.OVERWORLD_KEY, DimensionType.DEFAULT_OVERWORLD);
        dimensionTypes.register(DimensionType.NETHER_KEY, DimensionType.DEFAULT_NETHER);
        dimensionTypes.register(DimensionType.END_KEY, DimensionType.DEFAULT_END);
        Map<ResourceLocation, JsonObject> dimensions = new LinkedHashMap<>();
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.bootstrap(damageTypes);
        ClasspathResources.forEach(loader, "data", (path, in) -> {
            String[] parts = path.split("/", 3);
            if (parts.length < 3 || !parts[2].endsWith(".json")) return;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - 5));
            String kind = parts[1];
            if (!List.of("dimension_type", "dimension", "damage_type", "advancement").contains(kind)) return;
            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            switch (kind) {
                // A registered id keeps its first value, so the bootstrapped types stay and of
                // repeated files only the first counts; Minecraft lets later data packs override
                // earlier ones.
                case "dimension_type" -> { if (!dimensionTypes.containsKey(id)) Registry.register(dimensionTypes, id, DimensionType.fromJson(json.getAsJsonObject())); }
                case "dimension" -> dimensions.put(id, json.getAsJsonObject());
                case "advancement" -> loadAdvancement(id, json.getAsJsonObject());
                default -> { if (!damageTypes.containsKey(id)) Registry.register(damageTypes, id, DamageType.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow()); }
            }
        });
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        all.add(dimensionTypes);
        all.add(damageTypes);
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        all.add(enchantments);
        registryAccess = new RegistryAccess.ImmutableRegistryAccess(all);
        resourceManager = ResourceManager.ofClasspath(loader, "data");
        recipeManager = new RecipeManager(registryAccess);
        recipeManager.load(resourceManager);

        addLevel(Level.OVERWORLD, dimensionTypes.getHolderOrThrow(DimensionType.OVERWORLD_KEY), Biome.PLAINS);
        addLevel(Level.NETHER, dimensionTypes.getHolderOrThrow(DimensionType.NETHER_KEY), Biome.NETHER_WASTES);
        addLevel(Level.END, dimensionTypes.getHolderOrThrow(DimensionType.END_KEY), Biome.THE_END);
        dimensions.forEach((id, json) -> {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            // Data for overworld, nether or end is skipped here, though Minecraft lets data packs
            // redefine them.
            if (levels.containsKey(key)) return;
            ResourceLocation typeId = json.has("type") ? ResourceLocation.parse(json.get("type").getAsString()) : DimensionType.OVERWORLD_KEY.location();
            Holder<DimensionType> type = dimensionTypes.getHolder(ResourceKey.create(Registries.DIMENSION_TYPE, typeId))
                    .map(h -> (Holder<DimensionType>) h).orElse(dimensionTypes.getHolderOrThrow(DimensionType.OVERWORLD_KEY));
            addLevel(key, type, Biome.holder(fixedBiome(json), 0.5f, false));
        });
        ServerLevel overworld = overworld();
        // No terrain is generated here, only this 33 by 33 stone floor at y 63 under the spawn at
        // 0, 64, 0.
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) overworld.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        overworld.setDefaultSpawnPos(new BlockPos(0, 64, 0), 0f);
        ServerLevel end = levels.get(Level.END);
        end.setDefaultSpawnPos(ServerLevel.END_SPAWN_POINT, 0f);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }
    /** Hands each criterion of an advancement to its trigger (SimpleCriterionTrigger keeps them). */
    private static void loadAdvancement(ResourceLocation id, JsonObject json) {
        // Only criteria with a SimpleCriterionTrigger and conditions that parse are kept;
        // Minecraft loads whole advancements and tracks criteria per player.
        if (!json.has("criteria")) return;
        for (Map.Entry<String, JsonElement> c : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = c.getValue().getAsJsonObject();
            ResourceLocation triggerId = ResourceLocation.tryParse(criterion.get("trigger").getAsString());
            if (triggerId == null || !(BuiltInRegistries.TRIGGER_TYPES.get(triggerId) instanceof SimpleCriterionTrigger<?> trigger)) continue;
            JsonElement conditions = criterion.has("conditions") ? criterion.get("conditions") : new JsonObject();
            trigger.codec().parse(JsonOps.INSTANCE, conditions).result().ifPresent(instance -> trigger.addCriterionUnchecked(id, c.getKey(), instance));
        }
    }
    private void addLevel(ResourceKey<Level> key, Holder<DimensionType> type, Holder<Biome> biome) {
        ServerLevel level = new ServerLevel(this, key, type);
        level.setBiome(biome);
        levels.put(key, level);
    }
    /**
     * One fixed biome per dimension here: biome_source.biome, else settings.biome, else
     * minecraft:the_void, so a source with many biomes becomes the void.
     */
    private static ResourceLocation fixedBiome(JsonObject dimension) {
        JsonObject gen = dimension.has("generator") ? dimension.getAsJsonObject("generator") : new JsonObject();
        if (gen.has("biome_source") && gen.getAsJsonObject("biome_source").has("biome")) return ResourceLocation.parse(gen.getAsJsonObject("biome_source").get("biome").getAsString());
        if (gen.has("settings") && gen.get("settings").isJsonObject() && gen.getAsJsonObject("settings").has("biome")) return ResourceLocation.parse(gen.getAsJsonObject("settings").get("biome").getAsString());
        return ResourceLocation.withDefaultNamespace("the_void");
    }

    /** Posts the level loads and ServerStartingEvent, then ServerStartedEvent. */
    public boolean initServer() {
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        return true;
    }
    /** One server tick: ServerTickEvent.Pre, each level between its LevelTickEvent.Pre and .Post, then ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTime) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTime, this));
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, level));
            level.tick(hasTime);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTime, this));
    }
    /** Stops the server: ServerStoppingEvent, players logged out, levels unloaded and their data saved, ServerStoppedEvent. */
    public void stopServer() {
        if (stopped) return;
        stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
    /**
     * The wait flag is ignored and the server stops at once; Minecraft ends the server loop and
     * can join its thread.
     */
    public void halt(boolean wait) { stopServer(); }

    /** Makes the local player, an operator, in the overworld at the shared spawn. */
    public ServerPlayer addLocalPlayer(GameProfile profile) {
        playerList.op(profile);
        return playerList.placeNewPlayer(profile);
    }
    /** Runs one typed line as the player's command; the result is the command's, 0 when it failed. */
    public int runCommand(ServerPlayer player, String line) {
        return commands.performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public boolean isLevelEnabled(Level level) { return levels.containsValue(level); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public boolean isDedicatedServer() { return false; }
    public boolean usesAuthentication() { return usesAuthentication; }
    public void setUsesAuthentication(boolean value) { usesAuthentication = value; }
    /**
     * Always survival here; Minecraft takes it from the world's settings.
     */
    public GameType getDefaultGameType() { return defaultGameType; }
    /**
     * Any operator gets level 4 here; Minecraft returns the level stored with the operator entry.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
}
