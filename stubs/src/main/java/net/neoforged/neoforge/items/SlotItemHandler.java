// Stand-in for NeoForge 21.1's net.neoforged.neoforge.items.SlotItemHandler: plain, for running JalnoVel here.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot backed by one slot of an IItemHandler. */
public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(new SimpleContainer(0), index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && itemHandler.isItemValid(index, stack); }

    @Override public ItemStack getItem() { return itemHandler.getStackInSlot(index); }

    @Override public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack);
        setChanged();
    }

    @Override public void setChanged() {}

    /**
     * Only the slot-limit overload is overridden; NeoForge also overrides
     * getMaxStackSize(ItemStack) to simulate an insert, which this stub leaves to Slot.
     */
    @Override public int getMaxStackSize() { return itemHandler.getSlotLimit(index); }

    @Override public boolean mayPickup(Player player) { return !itemHandler.extractItem(index, 1, true).isEmpty(); }

    @Override public ItemStack remove(int amount) { return itemHandler.extractItem(index, amount, false); }
}
