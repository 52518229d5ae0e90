/*
 * Checks how amulets look on the client: their baked item models, the tier tint on a worn amulet
 * seen from behind, the bars over hotbar slots and the page count in a book's tooltip. Each test
 * drives the server through Game, renders a frame with Frame, and reads the recorded vertices or
 * GUI draws. The after-each hook resets the player and camera.
 */
package com.jalnovel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.client.renderer.AmuletItemModel;
import com.jalnovel.client.renderer.AmuletModels;
import com.jalnovel.registry.ModBlocks;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** V4 and V2's Curios amulet renderer: amulet item models and colours drawn on the wearer, the tome's page bar and tooltip, the charges bar. */
class AmuletItemsClientTest {
    /**
     * Closing the container and going back to first person after each test keeps an open screen or
     * a third-person camera from leaking into the next test; the tick lets the client see the
     * close.
     */
    @AfterEach
    void closeScreen() {
        Game.player().closeContainer();
        Game.client().options.setCameraType(CameraType.FIRST_PERSON);
        Game.tick(1);
    }

    @Test
    void amuletModelsJoinChainAndPendantTintedByTier() {
        Minecraft mc = Game.client();
        // Every amulet listed by AmuletModels must have its inventory model baked as an
        // AmuletItemModel.
        for (AmuletItem amulet : AmuletModels.amulets()) {
            assertInstanceOf(AmuletItemModel.class, mc.getModelManager().getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(amulet))), amulet.toString());
        }
        // From behind in third person, the wearer's body, and so the worn amulet, is in the frame.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        for (AmuletItem amulet : List.of(ModItems.LIGHTNING_AMULET.get(), ModItems.AEGIS_AMULET.get(), ModItems.RIFT_AMULET.get())) {
            Game.freshSpot();
            // Before the amulet is worn, nothing may land in the translucent block-atlas buffer,
            // so a tinted vertex found afterwards comes from the amulet.
            assertEquals(0, Frame.render().renderBuffers().bufferSource().vertexCount(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS)));
            Game.wear(new ItemStack(amulet));
            Frame.render();
            // Masking with 0xFFFFFF drops the top byte and keeps the 24 colour bits, matching the
            // r, g, b packing in the check below.
            int metal = amulet.definition().tier().metalColor() & 0xFFFFFF;
            assertTrue(Frame.of(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS)).stream()
                    .anyMatch(v -> (v.r() << 16 | v.g() << 8 | v.b()) == metal), amulet + " tinted");
        }
    }

    @Test
    void wornTomeAndSpentAmuletShowTheirBarsInTheHotbarAndTheTomeItsPagesInTheTooltip() {
        BlockPos at = Game.freshSpot();
        Game.player().setYRot(0);
        Game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOOK));
        Game.player().getInventory().setItem(1, new ItemStack(Items.BOOK));
        // Slots 0 and 1 hold a book each, slot 2 holds a cataclysm amulet set to 2 charges, and
        // the librarian amulet is worn.
        ItemStack cataclysm = new ItemStack(ModItems.CATACLYSM_AMULET.get());
        AmuletItem.setCharges(cataclysm, 2);
        Game.player().getInventory().setItem(2, cataclysm);
        Game.wear(new ItemStack(ModItems.LIBRARIAN_AMULET.get()));
        // The zombie stands six blocks along +Z, which yaw 0 faces, giving key 0 a target.
        Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        Game.press(0);
        Game.tick(40);
        Frame.render();
        // The x positions 127, 147 and 167 are 20 apart, one per hotbar slot 0 to 2: the held book
        // shows a bar, the untouched book shows none, and the amulet's charges show a bar in a
        // fixed colour.
        assertTrue(Frame.gui().stream().anyMatch(d -> d.kind().equals("fill") && d.x() == 127 && d.width() == 11 && d.height() == 1));
        assertTrue(Frame.gui().stream().noneMatch(d -> d.kind().equals("fill") && d.x() == 147));
        assertTrue(Frame.gui().stream().anyMatch(d -> d.kind().equals("fill") && d.x() == 167 && d.width() == 9 && d.height() == 1 && d.color() == 0xFFB05CFF));
        BlockPos bench = at.south(2);
        // Opening the bench gives a container screen whose hotbar slots can be hovered for
        // tooltips.
        Game.overworld().setBlockAndUpdate(bench, ModBlocks.JEWELERS_BENCH.get().defaultBlockState());
        Game.useOn(bench, Direction.NORTH);
        // Only the book in hand lost pages, leaving 15 of 18; the other book shows the full 18
        // while the tome is worn.
        assertEquals(List.of("Book\nPages: 15/18", "Book\nPages: 18/18"), List.of(tooltip(0), tooltip(1)));
        Game.wear(ItemStack.EMPTY);
        // With the amulet off, the unused book loses its page line, while the used book keeps its
        // count.
        assertEquals(List.of("Book\nPages: 15/18", "Book"), List.of(tooltip(0), tooltip(1)));
    }

    /**
     * Renders the open screen with the mouse 2 pixels inside the given hotbar slot and returns the
     * first tooltip drawn. On a 427 by 240 screen the 176 by 166 panel sits at x 125, y 37, so
     * hotbar 0 is hovered at 135, 181 and hotbar 1 at 153, 181.
     */
    private static String tooltip(int hotbar) {
        Minecraft mc = Game.client();
        GuiGraphics gui = new GuiGraphics(427, 240, mc.renderBuffers().bufferSource());
        mc.screen.render(gui, (427 - 176) / 2 + 8 + hotbar * 18 + 2, (240 - 166) / 2 + 142 + 2, 0.5F);
        return gui.draws().stream().filter(d -> d.kind().equals("tooltip")).findFirst().orElseThrow().text();
    }
}
