/*
 * Exercises the Runic Obelisk on the server through its menu. openObelisk places the obelisk,
 * opens its menu and quick-moves the given amulets in. The first test steps Begin through each
 * refusal and checks the exact message list. It then pays 22 levels under open sky and ticks to
 * ObeliskRite.BIRTH and END. The second test checks room to place, a full output slot, each part's
 * height and facing, and what breaking the top mid-rite leaves behind.
 */
package com.jalnovel.obelisk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** O1: the Runic Obelisk's fusion rite. */
class RunicObeliskTest {
    /**
     * Places the obelisk from the main hand on top of the block below the spot, then uses the
     * block two above the spot from its south face to open the menu. The amulets are each put in
     * inventory slot 0 and quick-moved from menu slot 31.
     */
    private static RunicObeliskMenu openObelisk(BlockPos obelisk, Item... amulets) {
        ServerPlayer player = Game.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUNIC_OBELISK.get()));
        Game.useOn(obelisk.below(), Direction.UP);
        Game.useOn(obelisk.above(2), Direction.SOUTH);
        RunicObeliskMenu menu = (RunicObeliskMenu) player.containerMenu;
        for (Item amulet : amulets) {
            player.getInventory().setItem(0, new ItemStack(amulet));
            menu.clicked(31, 0, ClickType.QUICK_MOVE, player);
        }
        return menu;
    }

    /** O1: the rite is refused with its reason until it can be paid under open sky, then bears the Paragon. */
    @Test
    void riteRefusesWithItsReasonThenBearsTheParagon() {
        BlockPos obelisk = Game.freshSpot().north(4);
        ServerPlayer player = Game.player();
        // With zero levels the cost check fails once the niches are right.
        player.experienceLevel = 0;
        RunicObeliskMenu menu = openObelisk(obelisk, ModItems.LIGHTNING_AMULET.get(), ModItems.LIGHTNING_AMULET.get());
        int from = player.messages.size();
        // Each Begin from here changes one niche or condition and draws the next refusal. The
        // refusals come in the order the message list checks: three amulets, a power per key, no
        // repeated power, 22 levels, open sky.
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        menu.slots.get(1).set(new ItemStack(ModItems.PARAGON_AMULET.get()));
        menu.slots.get(2).set(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        // Replacing the Paragon with Recall leaves Lightning in two niches, hence the
        // repeated-power refusal.
        menu.slots.get(1).set(new ItemStack(ModItems.RECALL_AMULET.get()));
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        // Three different amulets are now in place, so only the 22-level cost fails, with the
        // player at 0 levels.
        menu.slots.get(2).set(new ItemStack(ModItems.SHADOW_AMULET.get()));
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        player.experienceLevel = 30;
        // Stone six blocks above the obelisk takes away open sky, so Begin is refused even though
        // 30 levels would pay.
        Game.overworld().setBlockAndUpdate(obelisk.above(6), Blocks.STONE.defaultBlockState());
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        assertEquals(List.of("Place three amulets", "Choose a power for each key", "The same power is chosen twice",
                "Needs 22 levels", "The obelisk needs open sky"), Game.messagesSince(from));
        Game.overworld().removeBlock(obelisk.above(6), false);
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        // 30 levels minus the 22-level cost leaves 8.
        assertEquals(8, player.experienceLevel);
        assertTrue(Game.overworld().getBlockState(obelisk).getValue(RunicObeliskBlock.LIT));
        // BIRTH - 2 ticks leaves the output empty, and the two further ticks reach BIRTH.
        Game.tick(ObeliskRite.BIRTH - 2);
        assertTrue(menu.output().isEmpty());
        Game.tick(2);
        assertEquals(ModItems.PARAGON_AMULET.get(), menu.output().getItem());
        // The birth uses up all the inputs.
        assertTrue(menu.inputs().stream().allMatch(ItemStack::isEmpty));
        assertTrue(Game.messagesSince(from).contains("A Paragon is born"));
        // END - BIRTH more ticks brings the total to END, when the block's LIT state turns off.
        Game.tick(ObeliskRite.END - ObeliskRite.BIRTH);
        assertFalse(Game.overworld().getBlockState(obelisk).getValue(RunicObeliskBlock.LIT));
    }

    /** O1: the obelisk needs room for its three blocks; a full output refuses the next rite; breaking the top
     *  mid-rite takes the whole tower, collapses the rite and drops one obelisk and the slots. */
    @Test
    void takenOutputRefusesAndBreakingMidRiteDropsTheSlots() {
        BlockPos obelisk = Game.freshSpot().north(4);
        ServerPlayer player = Game.player();
        Level level = Game.overworld();
        player.experienceLevel = 100;
        // Stone two blocks above the spot leaves no room for the top part, so placing is refused
        // and the spot stays air.
        level.setBlockAndUpdate(obelisk.above(2), Blocks.STONE.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUNIC_OBELISK.get()));
        Game.useOn(obelisk.below(), Direction.UP);
        assertTrue(level.getBlockState(obelisk).isAir());
        level.removeBlock(obelisk.above(2), false);
        // With the player looking at yaw 90, every part is expected to face east.
        Game.look(90, 0);
        RunicObeliskMenu menu = openObelisk(obelisk, ModItems.LIGHTNING_AMULET.get(), ModItems.RECALL_AMULET.get(),
                ModItems.SHADOW_AMULET.get());
        // A Paragon already in the output slot refuses Begin until the slot is emptied.
        menu.slots.get(RunicObeliskBlockEntity.OUTPUT_SLOT).set(new ItemStack(ModItems.PARAGON_AMULET.get()));
        int from = player.messages.size();
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        assertEquals(List.of("Take the Paragon first"), Game.messagesSince(from));
        menu.slots.get(RunicObeliskBlockEntity.OUTPUT_SLOT).set(ItemStack.EMPTY);
        menu.clickMenuButton(player, RunicObeliskMenu.BEGIN);
        // Each part sits at its own height above the base, and all of them share the east facing.
        for (ObeliskPart part : ObeliskPart.values()) {
            BlockState state = level.getBlockState(obelisk.above(part.height()));
            assertEquals(List.of(part, Direction.EAST),
                    List.of(state.getValue(RunicObeliskBlock.PART), state.getValue(RunicObeliskBlock.FACING)));
        }
        Game.tick(100);
        // Sounds are counted from here, so only sounds from the break are searched for the beacon
        // deactivation.
        int sounds = level.sounds.size();
        // Breaking only the top block, two above the base, is expected to clear the blocks at the
        // base and one above it as well.
        player.gameMode.destroyBlock(obelisk.above(2));
        Game.tick(1);
        assertTrue(level.getBlockState(obelisk).isAir() && level.getBlockState(obelisk.above()).isAir());
        assertTrue(level.sounds.subList(sounds, level.sounds.size()).stream()
                .anyMatch(s -> s.sound() == SoundEvents.BEACON_DEACTIVATE));
        // Collects item entities within three blocks of the base. The list must hold the three
        // amulets and exactly one obelisk item, not one per part, and is printed if an assertion
        // fails.
        List<Item> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(obelisk).inflate(3))
                .stream().map(e -> e.getItem().getItem()).toList();
        assertTrue(dropped.containsAll(List.of(ModItems.LIGHTNING_AMULET.get(), ModItems.RECALL_AMULET.get(),
                ModItems.SHADOW_AMULET.get())), dropped.toString());
        assertEquals(1, dropped.stream().filter(ModItems.RUNIC_OBELISK.get()::equals).count(), dropped.toString());
    }
}
