// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole: plain, for running JalnoVel here.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
