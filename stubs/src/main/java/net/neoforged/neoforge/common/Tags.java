// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.Tags: plain, for running JalnoVel here.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** The common `c:` tags the mod names; their members come from data/c/tags like any other tag. */
public final class Tags {
    private Tags() {}

    private static <T> TagKey<T> c(ResourceKey<? extends Registry<T>> registry, String path) {
        return TagKey.create(registry, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    public static final class Blocks {
        private Blocks() {}

        public static final TagKey<Block> ORES = c(Registries.BLOCK, "ores");
        public static final TagKey<Block> STONES = c(Registries.BLOCK, "stones");
        public static final TagKey<Block> COBBLESTONES = c(Registries.BLOCK, "cobblestones");
        public static final TagKey<Block> SANDSTONE_BLOCKS = c(Registries.BLOCK, "sandstone/blocks");
        public static final TagKey<Block> END_STONES = c(Registries.BLOCK, "end_stones");
        public static final TagKey<Block> GRAVELS = c(Registries.BLOCK, "gravels");
    }

    public static final class EntityTypes {
        private EntityTypes() {}

        public static final TagKey<EntityType<?>> BOSSES = c(Registries.ENTITY_TYPE, "bosses");
    }
}
