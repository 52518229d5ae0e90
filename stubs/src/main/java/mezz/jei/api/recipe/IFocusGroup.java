// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup: plain, for running JalnoVel here.
package mezz.jei.api.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The stacks a recipe view was opened for (stand-in: item stacks by role). */
public interface IFocusGroup {
    IFocusGroup EMPTY = List::of;

    List<IFocus> getAllFocuses();

    default boolean isEmpty() {
        return getAllFocuses().isEmpty();
    }

    record IFocus(RecipeIngredientRole role, ItemStack stack) {
    }
}
