// Stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration: plain, for running JalnoVel here.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);
}
