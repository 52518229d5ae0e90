// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiClickableArea: plain, for running JalnoVel here.
package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.renderer.Rect2i;

public interface IGuiClickableArea {
    Rect2i getArea();

    default boolean isTooltipEnabled() {
        return true;
    }

    void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui);

    static IGuiClickableArea createBasic(int xPos, int yPos, int width, int height, RecipeType<?>... recipeTypes) {
        Rect2i area = new Rect2i(xPos, yPos, width, height);
        List<RecipeType<?>> types = List.of(recipeTypes);
        return new IGuiClickableArea() {
            @Override
            public Rect2i getArea() {
                return area;
            }

            @Override
            public void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui) {
                recipesGui.showTypes(types);
            }
        };
    }
}
