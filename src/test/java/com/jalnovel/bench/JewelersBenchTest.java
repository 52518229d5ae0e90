/*
 * Drives the Jeweler's Bench end to end through the Game harness: the bench is placed, filled
 * through its menu and ticked on the server, and progress and slots are read back from
 * JewelersBenchMenu. The first test also copies the block entity through its saved tag and breaks
 * the block. The second test checks that a full output slot holds the craft back until the slot is
 * emptied.
 */
package com.jalnovel.bench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModBlocks;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** C1: the Jeweler's Bench crafts a bench recipe over its time, keeps its progress through a save and load, and
 *  drops its contents when broken. */
class JewelersBenchTest {
    /**
     * Progress numbers for this recipe: it takes 100 ticks, so 50 ticks leave the bar at one half,
     * and the 52 ticks after the reload push the total past 100, finishing the craft.
     */
    @Test
    void benchCraftsTheAmuletOverTimeThroughAReloadAndDropsItsContentsWhenBroken() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        BlockPos bench = at.north(4);
        // The bench item in hand is used on the top face of the block below, which places the
        // bench at the target position.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JEWELERS_BENCH.get()));
        Game.useOn(bench.below(), Direction.UP);
        assertTrue(Game.overworld().getBlockState(bench).is(ModBlocks.JEWELERS_BENCH.get()));
        // Using the placed bench opens its menu, which the next line reads from the player's open
        // container.
        Game.useOn(bench, Direction.SOUTH);
        JewelersBenchMenu menu = (JewelersBenchMenu) player.containerMenu;
        player.getInventory().setItem(0, new ItemStack(ModItems.IRON_AMULET_CHAIN.get(), 2));
        player.getInventory().setItem(1, new ItemStack(ModItems.LIGHTNING_STONE.get(), 2));
        // Menu indices 34 and 35 are the ones this test uses for inventory slots 0 and 1;
        // quick-moving them must send the chains and stones into the bench, and the assertion
        // checks that both stones reached the first cross slot.
        menu.clicked(34, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(35, 0, ClickType.QUICK_MOVE, player);
        assertEquals(2, menu.getSlot(JewelersBenchBlockEntity.FIRST_CROSS_SLOT).getItem().getCount());
        Game.tick(50);
        // 0.5 with 0.03 slack allows three ticks either way out of the 100.
        assertEquals(100, menu.maxProgress());
        assertEquals(0.5f, menu.progressFraction(), 0.03f);
        // A fresh entity loaded from the old one's saved tag plays the part of a save and reload;
        // setting it into the level replaces the original.
        JewelersBenchBlockEntity saved = (JewelersBenchBlockEntity) Game.overworld().getBlockEntity(bench);
        JewelersBenchBlockEntity loaded = new JewelersBenchBlockEntity(bench, saved.getBlockState());
        loaded.loadWithComponents(saved.saveWithoutMetadata(Game.overworld().registryAccess()), Game.overworld().registryAccess());
        Game.overworld().setBlockEntity(loaded);
        // The menu is reopened so that the fraction read next comes from the loaded entity.
        Game.useOn(bench, Direction.SOUTH);
        menu = (JewelersBenchMenu) player.containerMenu;
        assertEquals(0.5f, menu.progressFraction(), 0.03f);
        Game.tick(52);
        assertEquals(ModItems.LIGHTNING_AMULET.get(), menu.getSlot(JewelersBenchBlockEntity.OUTPUT_SLOT).getItem().getItem());
        // One of the two chains is consumed by the craft.
        assertEquals(1, menu.getSlot(JewelersBenchBlockEntity.CHAIN_SLOT).getItem().getCount());
        // Progress drops back to zero once the amulet lands in the output.
        assertEquals(0f, menu.progressFraction());
        player.gameMode.destroyBlock(bench);
        // The single tick lets the drops spawn; they are then searched for within two blocks of
        // the bench's box.
        Game.tick(1);
        List<Item> dropped = Game.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(bench).inflate(2))
                .stream().map(e -> e.getItem().getItem()).toList();
        // containsAll ignores extra or repeated drops, and the list is printed if the check fails.
        assertTrue(dropped.containsAll(List.of(ModItems.LIGHTNING_AMULET.get(), ModItems.IRON_AMULET_CHAIN.get(),
                ModItems.LIGHTNING_STONE.get(), ModItems.JEWELERS_BENCH.get())), dropped.toString());
    }

    /** C1: while an amulet waits in the output the bench idles with its inputs kept; once it is taken the craft runs. */
    @Test
    void benchIdlesWhileItsOutputIsFull() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        BlockPos bench = at.north(4);
        // placeAndOpen places and opens in one step, where the first test used two useOn calls.
        Game.placeAndOpen(ModItems.JEWELERS_BENCH.get(), bench);
        JewelersBenchMenu menu = (JewelersBenchMenu) player.containerMenu;
        // A finished amulet already waiting in the output should keep the craft from starting.
        menu.getSlot(JewelersBenchBlockEntity.OUTPUT_SLOT).set(new ItemStack(ModItems.SHADOW_AMULET.get()));
        menu.getSlot(JewelersBenchBlockEntity.CHAIN_SLOT).set(new ItemStack(ModItems.IRON_AMULET_CHAIN.get()));
        menu.getSlot(JewelersBenchBlockEntity.FIRST_CROSS_SLOT).set(new ItemStack(ModItems.LIGHTNING_STONE.get()));
        // 150 ticks is one and a half times the 100-tick craft, so progress still at zero shows
        // the bench never began, rather than stalling partway.
        Game.tick(150);
        assertEquals(0f, menu.progressFraction());
        assertEquals(ModItems.SHADOW_AMULET.get(), menu.getSlot(JewelersBenchBlockEntity.OUTPUT_SLOT).getItem().getItem());
        assertEquals(1, menu.getSlot(JewelersBenchBlockEntity.CHAIN_SLOT).getItem().getCount());
        // Quick-moving the output slot moves the waiting amulet into the player's inventory, which
        // frees the bench.
        menu.clicked(JewelersBenchBlockEntity.OUTPUT_SLOT, 0, ClickType.QUICK_MOVE, player);
        // 101 ticks covers the full 100-tick craft plus one tick of slack.
        Game.tick(101);
        assertEquals(ModItems.LIGHTNING_AMULET.get(), menu.getSlot(JewelersBenchBlockEntity.OUTPUT_SLOT).getItem().getItem());
    }
}
