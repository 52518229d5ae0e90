// Stand-in for JEI's mezz.jei.api.runtime.IRecipesGui: plain, for running JalnoVel here.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipesGui {
    void showTypes(List<RecipeType<?>> recipeTypes);
}
