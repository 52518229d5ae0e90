// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks: plain, for running JalnoVel here.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * Only a small set of blocks is registered, each with a shorter property chain than Minecraft's,
 * which also sets note block instruments and sound types on most of these entries.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().noLootTable().air().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5f, 6f)));
    public static final Block GRANITE = register("granite", stone());
    public static final Block DIORITE = register("diorite", stone());
    public static final Block ANDESITE = register("andesite", stone());
    /**
     * Built as a plain Block, where Minecraft uses a grass block class that spreads onto nearby
     * dirt during random ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).randomTicks().strength(0.6f)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5f)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5f)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().mapColor(MapColor.PODZOL).strength(0.5f)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5f)));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.6f)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.65f)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1f)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2f, 6f)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1f, 3600000f).noLootTable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100f).liquid().noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().strength(100f).lightLevel(s -> 15).liquid().noLootTable()));
    /**
     * Sand, red sand and gravel are plain Blocks here, not Minecraft's falling-block class, whose
     * blocks drop when unsupported.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5f)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5f)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.STONE).strength(0.6f)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block ORANGE_STAINED_GLASS = register("orange_stained_glass", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block MAGENTA_STAINED_GLASS = register("magenta_stained_glass", new Block(Properties.of().mapColor(MapColor.COLOR_MAGENTA).strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new Block(Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block PURPLE_BED = register("purple_bed", new BedBlock(DyeColor.PURPLE, Properties.of().mapColor(MapColor.COLOR_PURPLE).sound(SoundType.WOOD).strength(0.2f).noOcclusion()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(50f, 1200f)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(50f, 1200f).lightLevel(s -> 10)));
    public static final Block END_ROD = register("end_rod", new EndRodBlock(Properties.of().mapColor(MapColor.NONE).instabreak().lightLevel(s -> 14).noOcclusion()));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(Properties.of().mapColor(MapColor.COLOR_MAGENTA).requiresCorrectToolForDrops().strength(1.5f, 6f)));
    public static final Block PURPUR_PILLAR = register("purpur_pillar", new Block(Properties.of().mapColor(MapColor.COLOR_MAGENTA).requiresCorrectToolForDrops().strength(1.5f, 6f)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)));
    /**
     * Ice sets no friction here; Minecraft's ice has slipperiness 0.98 and is its own class that
     * melts near light.
     */
    public static final Block ICE = register("ice", new Block(Properties.of().mapColor(MapColor.ICE).strength(0.5f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(0.2f)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.25f).noCollission()));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().strength(0.4f)));
    public static final Block BASALT = register("basalt", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(1.25f, 4.2f)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(1.5f, 6f)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().lightLevel(s -> 3).strength(0.5f)));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(3f, 9f)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().mapColor(MapColor.TERRACOTTA_GRAY).requiresCorrectToolForDrops().strength(1.5f, 6f)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(3.5f, 6f)));
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", new Block(Properties.of().mapColor(MapColor.PODZOL).strength(0.7f).noOcclusion()));
    public static final Block CHAIN = register("chain", new ChainBlock(Properties.of().requiresCorrectToolForDrops().strength(5f, 6f).sound(SoundType.CHAIN).noOcclusion()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD)));
    /**
     * BaseFireBlock is created directly here; in Minecraft that class is abstract and the fire
     * entry is a FireBlock, which spreads and burns out.
     */
    public static final Block FIRE = register("fire", new BaseFireBlock(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().instabreak().lightLevel(s -> 15).noLootTable()));

    private static Block stone() { return new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5f, 6f)); }
    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
