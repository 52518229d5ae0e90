// Stand-in for Minecraft 1.21.1's net.minecraft.world.Container: plain, for running JalnoVel here.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Lacks vanilla's isEmpty, stillValid and clearContent, so implementers here need not provide
 * them.
 */
public interface Container {
    int LARGE_MAX_STACK_SIZE = 99;
    int getContainerSize();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int count);
    ItemStack removeItemNoUpdate(int slot);
    void setItem(int slot, ItemStack stack);
    default int getMaxStackSize() { return LARGE_MAX_STACK_SIZE; }
    default int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
    void setChanged();
    default int countItem(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }
}
