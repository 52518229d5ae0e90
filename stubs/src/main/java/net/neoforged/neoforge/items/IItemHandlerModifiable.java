// Stand-in for NeoForge 21.1's net.neoforged.neoforge.items.IItemHandlerModifiable: plain, for running JalnoVel here.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
