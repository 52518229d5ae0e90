/*
 * Opens the bench's screen, fills its slots, moves the craft halfway through the saved tag, and
 * checks both what the screen draws and what the stand in the world draws, first with the screen
 * open and then with it closed. The after-each hook closes the container so the screen does not
 * carry over into the next test.
 */
package com.jalnovel.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.AmuletTier;
import com.jalnovel.bench.JewelersBenchBlockEntity;
import com.jalnovel.bench.JewelersBenchMenu;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** C2: the bench's screen draws its panel, slots and progress bar; its renderer puts the chain and amulet on the stand. */
class JewelersBenchScreenTest {
    @AfterEach
    void closeScreen() {
        Game.player().closeContainer();
        Game.tick(1);
    }

    @Test
    void benchScreenShowsTheCraftAndTheStandHoldsIt() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        BlockPos bench = at.north(2);
        Game.placeAndOpen(ModItems.JEWELERS_BENCH.get(), bench);
        Minecraft mc = render();
        assertInstanceOf(JewelersBenchScreen.class, mc.screen);
        // 176 by 166 is the full panel drawn from the bench's GUI texture.
        assertTrue(blits(mc).stream().anyMatch(d -> d.width() == 176 && d.height() == 166));
        RenderType items = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
        // An empty bench adds nothing to the translucent block-atlas buffer, so vertices found
        // there later come from the stand's items.
        assertEquals(0, mc.renderBuffers().bufferSource().vertexCount(items));
        JewelersBenchMenu menu = (JewelersBenchMenu) player.containerMenu;
        menu.getSlot(JewelersBenchBlockEntity.CHAIN_SLOT).set(new ItemStack(ModItems.IRON_AMULET_CHAIN.get()));
        menu.getSlot(JewelersBenchBlockEntity.FIRST_CROSS_SLOT).set(new ItemStack(ModItems.LIGHTNING_STONE.get()));
        BlockEntity stand = Game.overworld().getBlockEntity(bench);
        // Saving, setting progress to 49 and loading back skips ahead; one tick then brings it to
        // 50 of the 100-tick craft, which is half the bar.
        CompoundTag halfDone = stand.saveWithoutMetadata(Game.overworld().registryAccess());
        halfDone.putInt("progress", 49);
        stand.loadWithComponents(halfDone, Game.overworld().registryAccess());
        Game.tick(1);
        render();
        // The bar must be half of BAR_W, within two pixels for rounding.
        assertTrue(blits(mc).stream().anyMatch(d -> d.height() == JewelersBenchScreen.BAR_H && Math.abs(d.width() - JewelersBenchScreen.BAR_W / 2) <= 2));
        // The stone in the cross slot must be drawn as a GUI item, matched by the item's string.
        assertTrue(mc.lastGui.draws().stream().anyMatch(d -> d.kind().equals("item") && d.text().equals(ModItems.LIGHTNING_STONE.get().toString())));
        int metal = AmuletTier.SILVER.metalColor() & 0xFFFFFF; // the chain on the stand wears its tier's tint
        assertTrue(mc.renderBuffers().bufferSource().drawn().get(items).stream().anyMatch(v -> (v.r() << 16 | v.g() << 8 | v.b()) == metal));
        menu.getSlot(JewelersBenchBlockEntity.OUTPUT_SLOT).set(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        Game.tick(1);
        // Vertex count with the amulet in the output, taken while the screen is still open.
        int withAmulet = render().renderBuffers().bufferSource().vertexCount(items);
        player.closeContainer();
        Game.tick(1);
        assertEquals(null, render().screen);
        // The same count after the screen closes shows that the stand keeps drawing the chain and
        // amulet, and that the screen added none of these vertices.
        assertEquals(withAmulet, mc.renderBuffers().bufferSource().vertexCount(items));
    }

    /**
     * Works like Frame.render, which is package-private to the client package and so out of reach
     * here.
     */
    private static Minecraft render() {
        Minecraft mc = Game.client();
        mc.renderFrame(0.5F);
        return mc;
    }

    /**
     * Only blits from the bench's own GUI texture are kept, which separates the panel and the bar
     * from other draws.
     */
    private static List<GuiGraphics.Draw> blits(Minecraft mc) {
        return mc.lastGui.draws().stream().filter(d -> d.kind().equals("blit") && JalnoVel.id("textures/gui/jewelers_bench.png").equals(d.texture())).toList();
    }
}
