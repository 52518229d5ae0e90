/*
 * Describes how one jeweler's bench recipe is laid out and drawn in JEI. The background is a
 * 166x66 crop of the bench GUI texture starting at 5,5, so every position here is in that cropped
 * space and menu coordinates are shifted by the crop offset. setRecipe places the base input, one
 * input per cross position taken from the menu, and the result. draw then adds an animated
 * progress bar and the craft time in seconds. Animated bars are cached per craft time in a map
 * shared by all recipes shown in this category.
 */
package com.jalnovel.compat.jei;

import com.jalnovel.JalnoVel;
import com.jalnovel.bench.JewelersBenchMenu;
import com.jalnovel.bench.JewelersBenchRecipe;
import com.jalnovel.registry.ModItems;

import java.util.HashMap;
import java.util.Map;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * JEI category for the jeweler's bench: the base input, the cross inputs and the output, with an
 * animated bar timed to the recipe's craft time and the time written below it.
 */
public class JewelersBenchCategory implements IRecipeCategory<JewelersBenchRecipe> {
    /**
     * Shared key the plugin uses for recipes, catalyst, clickable area and transfer handler, so
     * all of them point at this one category.
     */
    public static final RecipeType<JewelersBenchRecipe> TYPE =
            RecipeType.create("jalnovel", "jewelers_bench", JewelersBenchRecipe.class);

    private static final ResourceLocation TEXTURE =
            JalnoVel.id("textures/gui/jewelers_bench.png");
    /**
     * Top-left corner and size of the cropped background within the texture. MAT_U and MAT_V are
     * also subtracted from menu slot coordinates to place the cross slots.
     */
    private static final int MAT_U = 5;
    private static final int MAT_V = 5;
    private static final int MAT_W = 166;
    private static final int MAT_H = 66;
    private static final int TIME_COLOR = 0xeadbb0;

    private final IGuiHelper guiHelper;
    private final IDrawable background;
    private final IDrawable icon;
    /** One pre-built animation per distinct craft time — the bar finishes exactly when the craft does. */
    private final Map<Integer, IDrawableAnimated> bars = new HashMap<>();

    public JewelersBenchCategory(IGuiHelper guiHelper) {
        this.guiHelper = guiHelper;
        background = guiHelper.createDrawable(TEXTURE, MAT_U, MAT_V, MAT_W, MAT_H);
        icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(ModItems.JEWELERS_BENCH.get()));
    }

    @Override
    public RecipeType<JewelersBenchRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("container.jalnovel.jewelers_bench");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JewelersBenchRecipe recipe, IFocusGroup focuses) {
        // Ingredient order is a contract with the recipe: index 0 is the base and index 1 + i
        // feeds cross position i. The list must therefore hold at least 1 + CROSS_XY.length
        // entries, or get() throws.
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        builder.addSlot(RecipeIngredientRole.INPUT, 7, 30).addIngredients(ingredients.get(0));
        for (int i = 0; i < JewelersBenchMenu.CROSS_XY.length; i++) {
            // Menu coordinates become category coordinates by removing the crop offset; for
            // example, a cross position at menu 48,20 lands at 43,15 here.
            builder.addSlot(RecipeIngredientRole.INPUT,
                    JewelersBenchMenu.CROSS_XY[i][0] - MAT_U, JewelersBenchMenu.CROSS_XY[i][1] - MAT_V)
                    .addIngredients(ingredients.get(1 + i));
        }
        // The result stack is built using the client world's registry access. The slot at 137,30
        // mirrors the base slot at 7,30 on the other side.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 137, 30).addItemStack(recipe.getResultItem(
                Minecraft.getInstance().level.registryAccess()));
    }

    /**
     * JEI calls this each time it renders the recipe. The bar is created once per distinct craft
     * time and then reused. Its animation runs for craftTime ticks and is drawn at 92,33 of the
     * cropped background.
     */
    @Override
    public void draw(JewelersBenchRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        // The filled bar, left to right, timed to the recipe's own craft.
        bars.computeIfAbsent(recipe.craftTime(), time -> guiHelper.createAnimatedDrawable(
                        guiHelper.createDrawable(TEXTURE, 176, 0, 36, 10),
                        time, IDrawableAnimated.StartDirection.LEFT, false))
                .draw(graphics, 92, 33);

        Font font = Minecraft.getInstance().font;
        // craftTime is in ticks at 20 per second. For example, 100 ticks shows "5", while 130
        // ticks fails the whole-number check and shows "6.5" with one decimal place.
        float seconds = recipe.craftTime() / 20f;
        String time = seconds == (int) seconds ? Integer.toString((int) seconds)
                : String.format("%.1f", seconds);
        Component label = Component.translatable("jei.jalnovel.jewelers_bench.time", time);
        // Subtracting half the text width centres the label on x = 145, the centre of the 16-pixel
        // output slot at 137, at y = 55 below it.
        graphics.drawString(font, label, 145 - font.width(label) / 2, 55, TIME_COLOR, false);
    }
}
