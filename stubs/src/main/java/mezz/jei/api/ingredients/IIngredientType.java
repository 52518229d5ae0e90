// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientType: plain, for running JalnoVel here.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
