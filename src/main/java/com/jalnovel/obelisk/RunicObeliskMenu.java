/*
 * Builds the obelisk's container: four block slots over an item handler, the 36 player inventory
 * slots and three synced pick values. On the server the block entity passes in its live handler,
 * picks view and itself; on the client a blank handler and SimpleContainerData are filled by the
 * menu's slot and data sync, and no block entity is held. Screen buttons arrive in clickMenuButton
 * on the server and are passed on to the block entity's pick or begin.
 */
package com.jalnovel.obelisk;

import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.registry.ModBlocks;
import com.jalnovel.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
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

import org.jetbrains.annotations.Nullable;

/**
 * The obelisk's menu: three amulet niches, an output slot and the player's
 * inventory. It closes while a rite is underway.
 */
public class RunicObeliskMenu extends AbstractContainerMenu {

    /** Button id that begins the rite; ids below it pick a niche's choice
     *  ({@code niche * 3 + choice}). */
    public static final int BEGIN = 9;
    /**
     * Slot positions in screen pixels; the niches sit 26 pixels apart from top to bottom.
     */
    public static final int NICHE_X = 13;
    public static final int[] NICHE_Y = {21, 47, 73};
    public static final int OUTPUT_X = 151;
    public static final int OUTPUT_Y = 104;
    public static final int INVENTORY_Y = 138;

    /**
     * The player's slots take menu indexes 4 to 39; the end index is exclusive, as moveItemStackTo
     * expects.
     */
    private static final int PLAYER_INV_START = 4; // after the four block slots
    private static final int PLAYER_INV_END = 40;

    private final ContainerData picks;
    private final ContainerLevelAccess access;
    private final BlockPos pos;
    @Nullable
    private final RunicObeliskBlockEntity obelisk;

    /** Client path through the extra-data factory. */
    public RunicObeliskMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        // The client's handler and data start empty and are filled by sync; with a null obelisk,
        // clickMenuButton refuses here and stillValid skips the rite check.
        this(containerId, playerInventory,
                new ItemStackHandler(RunicObeliskBlockEntity.SLOT_COUNT),
                new SimpleContainerData(3), ContainerLevelAccess.NULL,
                buf.readBlockPos(), null);
    }

    /** Server path: the block entity supplies itself. */
    public RunicObeliskMenu(int containerId, Inventory playerInventory, IItemHandler items,
                            ContainerData picks, ContainerLevelAccess access, RunicObeliskBlockEntity obelisk) {
        this(containerId, playerInventory, items, picks, access, obelisk.getBlockPos(), obelisk);
    }

    private RunicObeliskMenu(int containerId, Inventory playerInventory, IItemHandler items,
                             ContainerData picks, ContainerLevelAccess access, BlockPos pos,
                             @Nullable RunicObeliskBlockEntity obelisk) {
        super(ModMenus.RUNIC_OBELISK.get(), containerId);
        this.picks = picks;
        this.access = access;
        this.pos = pos;
        this.obelisk = obelisk;

        // Menu indexes 0 to 3 match handler slots 0 to 3, so the block entity's slot numbers can
        // index slots directly.
        for (int niche = 0; niche < 3; niche++) {
            addSlot(new SlotItemHandler(items, niche, NICHE_X, NICHE_Y[niche]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.getItem() instanceof AmuletItem;
                }
            });
        }
        addSlot(new SlotItemHandler(items, RunicObeliskBlockEntity.OUTPUT_SLOT, OUTPUT_X, OUTPUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false; // output only
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory slots are inventory indexes 9 to 35, row by row; example: row 1,
                // column 2 is index 20, drawn at x 44, y 156.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar slots are inventory indexes 0 to 8, added last, so they become menu indexes
            // 31 to 39.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 196));
        }

        // Registers the three picks as data slots, which copy server values into the client's
        // SimpleContainerData.
        addDataSlots(picks);
    }

    public BlockPos pos() {
        return pos;
    }

    public int pick(int niche) {
        return picks.get(niche);
    }

    public int[] picks() {
        // Returns a fresh array on each call, so callers cannot change the picks through it.
        return new int[] {pick(0), pick(1), pick(2)};
    }

    /** The niche contents, in order. */
    public List<ItemStack> inputs() {
        List<ItemStack> inputs = new ArrayList<>();
        for (int niche = 0; niche < 3; niche++) {
            inputs.add(slots.get(niche).getItem());
        }
        return inputs;
    }

    public ItemStack output() {
        return slots.get(RunicObeliskBlockEntity.OUTPUT_SLOT).getItem();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only a server-side menu holding a block entity acts on clicks; the client menu's obelisk
        // is null.
        if (obelisk == null || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (id == BEGIN) {
            obelisk.begin(serverPlayer);
        } else if (id >= 0 && id < BEGIN) {
            // Example: id 7 picks choice 1 of niche 2; this id scheme reaches at most three
            // choices per niche.
            obelisk.pick(id / 3, id % 3);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Block slots move into the player inventory, filled from the end; amulets from the player
        // go into the first niche that takes them; anything else stays put.
        if (index < 4) {
            if (!moveItemStackTo(stack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof AmuletItem) {
            if (!moveItemStackTo(stack, 0, 3, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved, and returning EMPTY tells the caller to stop.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    /**
     * On the client, obelisk is null and ContainerLevelAccess.NULL passes the block check, so only
     * the server closes the menu when a rite starts.
     */
    @Override
    public boolean stillValid(Player player) {
        // The menu closes while a rite is underway.
        return (obelisk == null || !obelisk.riteUnderway())
                && stillValid(access, player, ModBlocks.RUNIC_OBELISK.get());
    }
}
