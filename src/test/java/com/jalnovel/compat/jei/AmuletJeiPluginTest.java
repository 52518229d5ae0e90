/*
 * Checks the jewelers_bench JEI category through StandInJei. The first test compares the
 * category's recipes with the server's recipe manager and checks the catalyst. For each recipe it
 * also checks six input slot views, the output item, and the drawn craft time and item. The second
 * test opens a placed bench and clicks the screen's bar. It then transfers the lightning recipe
 * twice: first with nothing to move, then with a chain and a stone in the inventory. After each
 * test the container is closed and one tick runs.
 */
package com.jalnovel.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.bench.JewelersBenchBlockEntity;
import com.jalnovel.bench.JewelersBenchMenu;
import com.jalnovel.bench.JewelersBenchRecipe;
import com.jalnovel.client.screen.JewelersBenchScreen;
import com.jalnovel.registry.ModItems;
import com.jalnovel.registry.ModRecipes;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.StandInJei;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** C3: JEI's jewelers_bench category shows every bench recipe, the bench is its catalyst, the bar opens it, transfer fills the bench. */
class AmuletJeiPluginTest {
    @AfterEach
    void closeScreen() {
        Game.player().closeContainer();
        Game.tick(1);
    }

    @Test
    void categoryShowsEveryBenchRecipeWithTheBenchAsCatalyst() {
        Game.client();
        List<JewelersBenchRecipe> recipes = StandInJei.recipes(JewelersBenchCategory.TYPE);
        // The category lists as many recipes as the server holds of the bench type, and the next
        // check pins that number at 15.
        assertEquals(Game.server().getRecipeManager().getAllRecipesFor(ModRecipes.JEWELERS_BENCH_TYPE.get()).size(), recipes.size());
        assertEquals(15, recipes.size());
        assertEquals(List.of(ModItems.JEWELERS_BENCH.get()), StandInJei.CATALYSTS.get(JewelersBenchCategory.TYPE).stream().map(ItemStack::getItem).toList());
        for (JewelersBenchRecipe recipe : recipes) {
            StandInJei.Layout layout = StandInJei.layout(JewelersBenchCategory.TYPE, recipe);
            assertEquals(6, layout.getSlotViews(RecipeIngredientRole.INPUT).size());
            // The output item is the first stack of the first output slot view. orElseThrow fails
            // the test if that view has no stack.
            Item output = layout.getSlotViews(RecipeIngredientRole.OUTPUT).get(0).getItemStacks().findFirst().orElseThrow().getItem();
            assertEquals(recipe.getResultItem(Game.overworld().registryAccess()).getItem(), output);
            // A fresh GuiGraphics per recipe keeps one recipe's draws from mixing with the next
            // one's.
            GuiGraphics gui = new GuiGraphics(427, 240, new MultiBufferSource.BufferSource());
            StandInJei.draw(JewelersBenchCategory.TYPE, recipe, gui, 0, 0, 0, 0);
            // craftTime is in ticks and is shown in seconds. It is a whole number when the time
            // divides by 20, otherwise one decimal, so 60 ticks reads 3s and 50 ticks reads 2.5s.
            String seconds = (recipe.craftTime() % 20 == 0 ? String.valueOf(recipe.craftTime() / 20) : String.format("%.1f", recipe.craftTime() / 20f)) + "s";
            assertTrue(gui.draws().stream().anyMatch(d -> d.kind().equals("text") && d.text().equals(seconds)), seconds);
            // An item draw's text is the item's toString, so this checks that the drawn item is
            // the recipe's output.
            assertTrue(gui.draws().stream().anyMatch(d -> d.kind().equals("item") && d.text().equals(output.toString())));
        }
    }

    @Test
    void benchBarOpensTheCategoryAndTransferFillsTheBench() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        BlockPos bench = at.north(2);
        Game.placeAndOpen(ModItems.JEWELERS_BENCH.get(), bench);
        Minecraft mc = Game.client();
        JewelersBenchScreen screen = assertInstanceOf(JewelersBenchScreen.class, mc.screen);
        // A click at (20, 20) is not handled. A click just inside BAR_X, BAR_Y is handled and
        // shows only this category.
        assertFalse(StandInJei.click(screen, 20, 20));
        assertTrue(StandInJei.click(screen, JewelersBenchScreen.BAR_X + 1, JewelersBenchScreen.BAR_Y + 1));
        assertEquals(List.of(JewelersBenchCategory.TYPE), StandInJei.SHOWN);
        // Picks the bench recipe whose result is the Lightning Amulet.
        JewelersBenchRecipe lightning = StandInJei.recipes(JewelersBenchCategory.TYPE).stream()
                .filter(r -> r.getResultItem(Game.overworld().registryAccess()).is(ModItems.LIGHTNING_AMULET.get())).findFirst().orElseThrow();
        JewelersBenchMenu menu = (JewelersBenchMenu) player.containerMenu;
        // Before the chain and the stone are added, the transfer is refused.
        assertFalse(StandInJei.transfer(player, menu, JewelersBenchCategory.TYPE, lightning));
        player.getInventory().add(new ItemStack(ModItems.IRON_AMULET_CHAIN.get()));
        player.getInventory().add(new ItemStack(ModItems.LIGHTNING_STONE.get()));
        assertTrue(StandInJei.transfer(player, menu, JewelersBenchCategory.TYPE, lightning));
        // After the transfer, the chain sits in the chain slot and the stone in the first cross
        // slot.
        assertEquals(ModItems.IRON_AMULET_CHAIN.get(), menu.getSlot(JewelersBenchBlockEntity.CHAIN_SLOT).getItem().getItem());
        assertEquals(ModItems.LIGHTNING_STONE.get(), menu.getSlot(JewelersBenchBlockEntity.FIRST_CROSS_SLOT).getItem().getItem());
    }
}
