// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: plain, for running JalnoVel here.
// The items the mod names, plus a BlockItem for each block of Blocks that has one.
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties())); // as AirItem: not a BlockItem
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    /**
     * The game's enchanted book also carries empty stored enchantments and a glint override; this
     * one has neither.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item WITHER_ROSE = register("wither_rose", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));

    static {
        Set<Block> noItem = Set.of(Blocks.AIR, Blocks.WATER, Blocks.LAVA, Blocks.FIRE);
        for (Block block : BuiltInRegistries.BLOCK) {
            // Unlike the game, blocks that it gives no item also get one here.
            if (!noItem.contains(block) && !Item.BY_BLOCK.containsKey(block) && BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("minecraft")) {
                register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
            }
        }
    }
    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
