// Stand-in for JEI's mezz.jei.api.recipe.IFocusFactory: plain, for running JalnoVel here.
package mezz.jei.api.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IFocusFactory {
    IFocusFactory INSTANCE = new IFocusFactory() {
    };

    default IFocusGroup createFocusGroup(List<IFocusGroup.IFocus> focuses) {
        List<IFocusGroup.IFocus> copy = List.copyOf(focuses);
        return () -> copy;
    }

    default IFocusGroup.IFocus createFocus(RecipeIngredientRole role, ItemStack stack) {
        return new IFocusGroup.IFocus(role, stack);
    }
}
