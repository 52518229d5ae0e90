/*
 * Drives the obelisk screen and the rite from the client side. It opens a placed obelisk and reads
 * the text and tooltip draws that a rendered frame records. It fills the niches by quick-moving
 * amulets from menu slot 31, clicks a choice per niche, then clicks Begin and ticks the world.
 * Vertex counts in named render types show the renderer's amulets and the rite's circle. Sounds
 * played after a recorded index show the circle appearing mid-rite and gone after ObeliskRite.END.
 */
package com.jalnovel.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.JalnoVel;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.jalnovel.obelisk.ObeliskRite;
import com.jalnovel.obelisk.RunicObeliskMenu;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** O3: the obelisk screen draws its niches, choices, cost and Begin; the obelisk renderer shows the amulets and the rite. */
class RunicObeliskScreenTest {
    @AfterEach
    void closeScreen() {
        // Closing the container and running one tick lets the close take effect before the next
        // test opens its own menu.
        Game.player().closeContainer();
        Game.tick(1);
    }

    /**
     * The screen's top-left corner, with a 176 by 220 panel centred in a 427 by 240 GUI: LEFT =
     * 251 / 2 = 125 and TOP = 20 / 2 = 10. Every click and hover point below is an offset from it.
     */
    private static final int LEFT = (427 - 176) / 2, TOP = (240 - 220) / 2;

    @Test
    void obeliskScreenPicksTheKeysAndTheRendererShowsTheRite() {
        BlockPos obelisk = Game.freshSpot().north(3);
        ServerPlayer player = Game.player();
        // 100 levels covers the 22-level cost, so Begin is not refused for experience, and 78
        // levels remain after paying.
        player.experienceLevel = 100;
        Game.placeAndOpen(ModItems.RUNIC_OBELISK.get(), obelisk);
        Minecraft mc = Game.client();
        RunicObeliskScreen screen = assertInstanceOf(RunicObeliskScreen.class, mc.screen);
        mc.renderFrame(0.5F);
        // Before any amulet is placed, the frame draws the empty-niche label exactly three times.
        assertEquals(3, texts(mc.lastGui).stream().filter("Empty niche"::equals).count());
        // A fresh GuiGraphics records only this one render, with the mouse at the Begin point
        // (LEFT + 17, TOP + 106). Its tooltip can then be found among its own draws.
        GuiGraphics hover = new GuiGraphics(427, 240, mc.renderBuffers().bufferSource());
        screen.render(hover, LEFT + 17, TOP + 106, 0.5F);
        assertTrue(hover.draws().stream().anyMatch(d -> d.kind().equals("tooltip") && d.text().equals("Place three amulets")));
        RunicObeliskMenu menu = (RunicObeliskMenu) player.containerMenu;
        // Each amulet is put in inventory slot 0 and quick-moved from menu slot 31 into the
        // obelisk.
        for (Item amulet : List.of(ModItems.LIGHTNING_AMULET.get(), ModItems.RECALL_AMULET.get(), ModItems.SHADOW_AMULET.get())) {
            player.getInventory().setItem(0, new ItemStack(amulet));
            menu.clicked(31, 0, ClickType.QUICK_MOVE, player);
        }
        // Clicking at x offset 37, two pixels below each niche's NICHE_Y row, picks a power for
        // that niche. The tick that follows lets the picks reach the frame drawn next.
        for (int niche = 0; niche < 3; niche++) screen.mouseClicked(LEFT + 37, TOP + RunicObeliskMenu.NICHE_Y[niche] + 2, 0);
        Game.tick(1);
        mc.renderFrame(0.5F);
        // Three distinct powers are drawn, and the cost reads 22 levels, the same cost that takes
        // the player from 100 to 78 below.
        assertTrue(texts(mc.lastGui).containsAll(List.of("Lightning Dash", "Recall", "Stealth", "22 levels")));
        // The check expects 24 vertices per placed amulet in the translucent block-atlas entity
        // buffer, 72 in all. The circle's sky-glow buffer stays empty until Begin.
        assertEquals(3 * 24, mc.renderBuffers().bufferSource().vertexCount(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS)));
        RenderType circle = ModRenderTypes.skyGlow(JalnoVel.id("textures/misc/fusion_circle.png"));
        assertEquals(0, mc.renderBuffers().bufferSource().vertexCount(circle));
        // Sounds are counted from this index, so played() below sees only the sounds that follow
        // Begin.
        int sounds = mc.getSoundManager().played().size();
        screen.mouseClicked(LEFT + 17, TOP + 106, 0);
        // 100 ticks into the rite, the circle is being drawn and the cast sound has played
        // ObeliskRite.CIRCLES times.
        Game.tick(100);
        mc.renderFrame(0.5F);
        assertEquals(78, player.experienceLevel);
        assertTrue(mc.renderBuffers().bufferSource().vertexCount(circle) > 0);
        assertEquals(ObeliskRite.CIRCLES, played(mc, sounds, SoundEvents.ILLUSIONER_CAST_SPELL));
        // A further ObeliskRite.END ticks carries the rite past its end. After that the circle is
        // no longer drawn and the totem sound has played once.
        Game.tick(ObeliskRite.END);
        mc.renderFrame(0.5F);
        assertEquals(0, mc.renderBuffers().bufferSource().vertexCount(circle));
        assertEquals(1, played(mc, sounds, SoundEvents.TOTEM_USE));
    }

    /** How many times the client played the sound since the {@code from}th sound. */
    private static long played(Minecraft mc, int from, SoundEvent sound) {
        // Sounds are matched by location rather than by object, so a SoundEvent with the same id
        // counts. from must not exceed the list size, or subList throws.
        List<SoundManager.Played> played = mc.getSoundManager().played();
        return played.subList(from, played.size()).stream().filter(p -> p.sound().getLocation().equals(sound.getLocation())).count();
    }

    /**
     * Returns the text of each draw of kind text, in list order, leaving out tooltips, items and
     * other kinds.
     */
    private static List<String> texts(GuiGraphics gui) {
        return gui.draws().stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Draw::text).toList();
    }
}
