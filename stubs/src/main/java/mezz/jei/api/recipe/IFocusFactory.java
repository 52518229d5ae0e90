// Stand-in for JEI's mezz.jei.api.recipe.IFocusFactory: plain, for running JalnoVel here.
package mezz.jei.api.recipe;

public interface IFocusFactory {
    IFocusFactory INSTANCE = new IFocusFactory() {
    };
}
