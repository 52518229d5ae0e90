/*
 * Maps a flower item to the RGB colour its petals are drawn with in a swarm. A fixed table covers
 * the vanilla flowers. Any other block item falls back to its block's map colour, and everything
 * else gets plain pink. PetalGunAbility passes a held flower, or null when the player holds none.
 */
package com.jalnovel.amulet.ability.sylvan;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The colour (0xRRGGBB) a flower's petals take in a swarm. */
public final class FlowerColors {
    /** A plain petal, bloomed without a flower: cherry pink. */
    private static final int PLAIN = 0xF7B7D2;

    /** The vanilla flowers, by item id. */
    private static final Map<String, Integer> KNOWN = Map.ofEntries(
            Map.entry("minecraft:dandelion", 0xFFD83A), Map.entry("minecraft:poppy", 0xE0262B),
            Map.entry("minecraft:blue_orchid", 0x2FB6E8), Map.entry("minecraft:allium", 0xB564E6),
            Map.entry("minecraft:azure_bluet", 0xE6EEF2), Map.entry("minecraft:red_tulip", 0xE33A2B),
            Map.entry("minecraft:orange_tulip", 0xF08A24), Map.entry("minecraft:white_tulip", 0xF2F2EC),
            Map.entry("minecraft:pink_tulip", 0xF2A6C8), Map.entry("minecraft:oxeye_daisy", 0xF4F1DC),
            Map.entry("minecraft:cornflower", 0x4A6FE3), Map.entry("minecraft:lily_of_the_valley", 0xF8F8F0),
            Map.entry("minecraft:wither_rose", 0x2B2622), Map.entry("minecraft:torchflower", 0xF2A03A),
            Map.entry("minecraft:pitcher_plant", 0x5FB3B0), Map.entry("minecraft:sunflower", 0xFFC928),
            Map.entry("minecraft:lilac", 0xD49BD8), Map.entry("minecraft:rose_bush", 0xD9313A),
            Map.entry("minecraft:peony", 0xF0B6D6), Map.entry("minecraft:pink_petals", 0xF7B3CF),
            Map.entry("minecraft:spore_blossom", 0xE86FA8), Map.entry("minecraft:cherry_leaves", 0xF6BCD6),
            Map.entry("minecraft:flowering_azalea", 0xC46CB8), Map.entry("minecraft:chorus_flower", 0x9B7AA3));

    private FlowerColors() {}

    /** The colour of {@code flower}'s petals: a known flower's own, another block's map colour, else plain pink. */
    public static int of(@Nullable Item flower, Level level) {
        // Null means the blossom was opened with no flower in hand.
        if (flower == null) return PLAIN;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(flower);
        // The table is keyed by the full id string, such as "minecraft:poppy", so a poppy returns
        // 0xE0262B at once and never reaches the map-colour check.
        Integer known = KNOWN.get(id.toString());
        if (known != null) return known;
        // A flower-tagged item that places no block skips this check and ends up plain.
        if (flower instanceof BlockItem block) {
            // The block's default state is asked at the world origin because no real position
            // exists here, so a colour that depends on state or placement is not seen.
            int color = block.getBlock().defaultBlockState().getMapColor(level, BlockPos.ZERO).col;
            // A col of 0 is the map colour of blocks that show nothing on maps, so it falls
            // through to plain pink.
            if (color != 0) return color;
        }
        return PLAIN;
    }
}
