// Stand-in for NeoForge 21.1's net.neoforged.neoforge.items.wrapper.RecipeWrapper: plain, for running JalnoVel here.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** An item handler seen as a recipe input. */
public class RecipeWrapper implements RecipeInput {
    protected final IItemHandlerModifiable inv;

    public RecipeWrapper(IItemHandlerModifiable inv) { this.inv = inv; }

    @Override public ItemStack getItem(int slot) { return inv.getStackInSlot(slot); }

    @Override public int size() { return inv.getSlots(); }
}
