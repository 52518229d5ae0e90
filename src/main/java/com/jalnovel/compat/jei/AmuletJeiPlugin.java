/*
 * Hooks the jeweler's bench into JEI. The category is registered first. Then each bench recipe
 * held by the client's recipe manager is listed under that category's type, and the bench item is
 * marked as the place to craft them. A clickable strip on the bench screen opens that category,
 * and the bench menu is set up so ingredients can be moved in from the player's inventory. Every
 * registration uses JewelersBenchCategory.TYPE as the shared key that ties these pieces together.
 */
package com.jalnovel.compat.jei;

import com.jalnovel.JalnoVel;
import com.jalnovel.bench.JewelersBenchMenu;
import com.jalnovel.client.screen.JewelersBenchScreen;
import com.jalnovel.registry.ModItems;
import com.jalnovel.registry.ModMenus;
import com.jalnovel.registry.ModRecipes;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** JEI integration: the jeweler's bench category, the bench as catalyst, a clickable progress bar and recipe transfer. */
@JeiPlugin
public class AmuletJeiPlugin implements IModPlugin {
    /**
     * Unique id JEI uses to tell this plugin apart from the others it loads.
     */
    private static final ResourceLocation ID = JalnoVel.id("jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new JewelersBenchCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from the client world's recipe manager. With no world loaded there is
        // nothing to read, so the category is left without recipes.
        if (Minecraft.getInstance().level == null) {
            return;
        }
        // RecipeHolder::value unwraps each holder, because the category is typed on
        // JewelersBenchRecipe itself rather than on its holder.
        registration.addRecipes(JewelersBenchCategory.TYPE, Minecraft.getInstance().level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.JEWELERS_BENCH_TYPE.get())
                .stream()
                .map(RecipeHolder::value)
                .toList());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(ModItems.JEWELERS_BENCH.get()),
                JewelersBenchCategory.TYPE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The bench's progress bar opens its JEI recipes; the JEI tooltip shows only while the bench is idle.
        registration.addGuiContainerHandler(JewelersBenchScreen.class, new IGuiContainerHandler<>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(JewelersBenchScreen screen, double mouseX,
                    double mouseY) {
                // The rectangle at 97,38 sized 36x10 matches the bar the category draws at 92,33
                // once the category's 5-pixel background crop is added back.
                IGuiClickableArea bar = IGuiClickableArea.createBasic(97, 38, 36, 10, JewelersBenchCategory.TYPE);
                // The basic area is wrapped rather than returned directly. This keeps its hit box
                // and click behaviour and changes only the tooltip rule.
                return List.of(new IGuiClickableArea() {
                    @Override
                    public Rect2i getArea() {
                        return bar.getArea();
                    }

                    @Override
                    public boolean isTooltipEnabled() {
                        // screen is the bench screen currently open, so each time JEI asks, this
                        // reads the menu's live progress rather than a value captured earlier.
                        return screen.getMenu().maxProgress() <= 0;
                    }

                    @Override
                    public void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui) {
                        bar.onClick(focusFactory, recipesGui);
                    }
                });
            }
        });
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Recipe slots are menu slots 0..5; the player inventory starts at menu slot 7.
        registration.addRecipeTransferHandler(JewelersBenchMenu.class, ModMenus.JEWELERS_BENCH.get(),
                JewelersBenchCategory.TYPE, 0, 6, 7, 36);
    }
}
