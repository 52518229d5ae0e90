// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup: plain, for running JalnoVel here.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
