/*
 * Declares tag keys for items, biomes and blocks in the mod's namespace. A key only names a tag;
 * its members come from data pack JSON, so a tag with no file matches nothing.
 */
package com.jalnovel.registry;

import com.jalnovel.JalnoVel;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class ModTags {
    public static final TagKey<net.minecraft.world.item.Item> AMULET_CHAINS =
            ItemTags.create(JalnoVel.id("amulet_chains"));

    public static final TagKey<net.minecraft.world.item.Item> TOMES =
            ItemTags.create(JalnoVel.id("tomes"));

    /**
     * Both biome tags are read by the sylvan amulet in ModItems.
     */
    public static final TagKey<Biome> SYLVAN_HAVENS =
            TagKey.create(Registries.BIOME, JalnoVel.id("sylvan_havens"));

    public static final TagKey<Biome> SYLVAN_BANES =
            TagKey.create(Registries.BIOME, JalnoVel.id("sylvan_banes"));

    public static final TagKey<net.minecraft.world.level.block.Block> ROOT_SOIL =
            BlockTags.create(JalnoVel.id("root_soil"));

    private ModTags() {}
}
