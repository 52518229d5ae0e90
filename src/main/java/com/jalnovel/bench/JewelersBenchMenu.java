/*
 * A container menu that binds the bench's item handler to screen slots, followed by the 36 player
 * slots, and syncs two ints of craft progress through data slots. The server builds it with the
 * block entity's handler, data and level access. The client builds it with an empty handler and
 * fresh data, which the menu sync then fills. Shift-clicks send bench items to the player. Player
 * items tagged as chains go to the chain slot, and everything else goes to the cross slots.
 */
package com.jalnovel.bench;

import com.jalnovel.registry.ModBlocks;
import com.jalnovel.registry.ModMenus;
import com.jalnovel.registry.ModTags;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The bench's menu: the chain slot, the five cross slots and the output (menu slots 0-6, in the
 * block entity's order), then the player's inventory and hotbar (7-42), and the craft progress.
 */
public class JewelersBenchMenu extends AbstractContainerMenu {
    /** Screen positions of the cross slots: center, up, down, left, right. */
    public static final int[][] CROSS_XY = {{56, 35}, {56, 17}, {56, 53}, {38, 35}, {74, 35}};
    private static final int CHAIN_X = 12;
    private static final int OUTPUT_X = 142;
    private static final int SLOT_Y = 35;

    /**
     * Player slots follow the bench's own, so the bench's slot indices double as menu indices. The
     * 36 slots are 27 main slots plus 9 hotbar slots.
     */
    private static final int PLAYER_INV_START = JewelersBenchBlockEntity.SLOT_COUNT;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 36;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    /** Client side, through the menu type. */
    public JewelersBenchMenu(int id, Inventory inventory) {
        // On the client, the server's slot contents and progress values reach this empty handler
        // and two-int data through the menu sync. With NULL access, stillValid never closes the
        // client menu.
        this(id, inventory, new ItemStackHandler(JewelersBenchBlockEntity.SLOT_COUNT), new SimpleContainerData(2),
                ContainerLevelAccess.NULL);
    }

    public JewelersBenchMenu(int id, Inventory inventory, IItemHandler items, ContainerData data,
                             ContainerLevelAccess access) {
        super(ModMenus.JEWELERS_BENCH.get(), id);
        this.data = data;
        this.access = access;

        // Only items tagged as amulet chains may go in the chain slot. The cross slots add no
        // check of their own.
        addSlot(new SlotItemHandler(items, JewelersBenchBlockEntity.CHAIN_SLOT, CHAIN_X, SLOT_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.is(ModTags.AMULET_CHAINS);
            }
        });
        for (int i = 0; i < JewelersBenchBlockEntity.CROSS_SLOT_COUNT; i++) {
            addSlot(new SlotItemHandler(items, JewelersBenchBlockEntity.FIRST_CROSS_SLOT + i,
                    CROSS_XY[i][0], CROSS_XY[i][1]));
        }
        addSlot(new SlotItemHandler(items, JewelersBenchBlockEntity.OUTPUT_SLOT, OUTPUT_X, SLOT_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return false; // take only
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35 are laid out in three rows of nine, 18 pixels
                // apart. For example, row 1, column 2 is index 20 at (44, 102). The hotbar
                // (indices 0 to 8) sits below at y 142.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        // Registers both progress ints so they are synced to the client's copy of this menu.
        addDataSlots(data);
    }

    public int maxProgress() {
        // Index 1 holds the craft's total, and index 0 holds the current progress that
        // progressFraction divides by it.
        return data.get(1);
    }

    /** How far the current craft is, 0 to 1; 0 while idle. */
    public float progressFraction() {
        int max = maxProgress();
        // A max of zero or less reads as idle. Otherwise the ratio is capped at 1; for example, 30
        // of 120 gives 0.25.
        return max <= 0 ? 0f : Math.min(1f, (float) data.get(0) / max);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Any bench slot, the output included, empties into the player slots. Reverse order fills
        // the hotbar end first.
        if (index < PLAYER_INV_START) {
            if (!moveItemStackTo(stack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(ModTags.AMULET_CHAINS)) {
            // A chain tries the chain slot first and falls back to the cross slots. The end index
            // OUTPUT_SLOT is exclusive, so a shift-click never moves anything into the output.
            if (!moveItemStackTo(stack, JewelersBenchBlockEntity.CHAIN_SLOT, JewelersBenchBlockEntity.CHAIN_SLOT + 1, false)
                    && !moveItemStackTo(stack, JewelersBenchBlockEntity.FIRST_CROSS_SLOT, JewelersBenchBlockEntity.OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, JewelersBenchBlockEntity.FIRST_CROSS_SLOT, JewelersBenchBlockEntity.OUTPUT_SLOT, false)) {
            return ItemStack.EMPTY;
        }
        // A slot left empty is cleared through setByPlayer. A slot only partly moved is marked
        // changed so the new count is saved and synced.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If nothing moved, returning EMPTY stops the caller from repeating the quick move.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the bench block is gone or the player is more than 8 blocks away.
        return stillValid(access, player, ModBlocks.JEWELERS_BENCH.get());
    }
}
