/*
 * Watches what abilities do to the client's view: camera roll, a vignette, a narrowing of the
 * field of view, and which post effect is active. Each test reads the state right after a press
 * and again once enough ticks have passed for it to settle back.
 */
package com.jalnovel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** V3: camera shake, impact frames, vignettes and the rewind / time-stop post effects. */
class HudAndCameraTest {
    @Test
    void underworldExpressSlamContainAndDashShakeTheCamera() {
        BlockPos at = Game.freshSpot();
        Game.player().setXRot(0);
        Game.wear(new ItemStack(ModItems.INFERNAL_AMULET.get()));
        Game.spawn(EntityType.ZOMBIE, at.getX() + 4.5, at.getY(), at.getZ() + 0.5);
        Game.press(1);
        // The camera object is fetched once and read again after later renders, so each assertion
        // sees the latest frame's values.
        Camera camera = Frame.render().gameRenderer.getMainCamera();
        assertNotEquals(0F, camera.getRoll());
        assertTrue(Frame.gui().stream().anyMatch(d -> d.kind().equals("blit") && d.texture().getPath().equals("textures/misc/vignette.png")));
        // After 80 ticks the shake must be over: no roll, pitch back to the 0 set at the start,
        // and no vignette.
        Game.tick(80);
        Frame.render();
        assertEquals(0F, camera.getRoll());
        assertEquals(0F, camera.getXRot());
        assertTrue(Frame.gui().stream().noneMatch(d -> d.kind().equals("blit") && d.texture().getPath().equals("textures/misc/vignette.png")));
        Game.wear(new ItemStack(ModItems.GEOMANCY_AMULET.get()));
        Game.press(2);
        Frame.render();
        assertNotEquals(0F, camera.getRoll());
        // Each 80-tick wait lets the previous shake end, so any roll found next comes from the new
        // amulet's press.
        Game.tick(80);
        Game.wear(new ItemStack(ModItems.SEAL_AMULET.get()));
        Game.press(2);
        // The seal's press gets one tick before the render, unlike the other presses here.
        Game.tick(1);
        Frame.render();
        assertNotEquals(0F, camera.getRoll());
        Game.tick(80);
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        Game.press(0);
        Frame.render();
        assertNotEquals(0F, camera.getRoll());
    }

    @Test
    void meteorImpactPunchesTheView() {
        BlockPos at = Game.freshSpot();
        Game.player().setYRot(0);
        Game.wear(new ItemStack(ModItems.METEOR_AMULET.get()));
        Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 8.5);
        Game.press(0);
        Minecraft mc = Game.client();
        // Starts at 70, the default field of view, so narrowest only goes down if the punch
        // narrows the view.
        double narrowest = 70;
        // The field of view is sampled every tick for 80 ticks, since the punch could fall between
        // fewer samples.
        for (int i = 0; i < 80; i++) {
            Game.tick(1);
            Frame.render();
            narrowest = Math.min(narrowest, mc.fov);
        }
        assertTrue(narrowest < 65, "punched to " + narrowest);
        Game.tick(40);
        Frame.render();
        // Forty more ticks bring it back to exactly 70.
        assertEquals(70.0, mc.fov, 1e-6);
    }

    @Test
    void rewindThenTimeStopTakeThePostEffectInTurn() {
        Game.freshSpot();
        Game.wear(new ItemStack(ModItems.CHRONO_AMULET.get()));
        // The chrono amulet is worn for 40 ticks before key 0 is pressed.
        Game.tick(40);
        Game.press(0);
        Minecraft mc = Frame.render();
        assertEquals("jalnovel:shaders/post/rewind.json", mc.gameRenderer.currentEffect().getName());
        Game.tick(20);
        assertNull(mc.gameRenderer.currentEffect());
        // The time-stop effect is checked right after the press, with no render between.
        Game.press(1);
        assertEquals("jalnovel:shaders/post/time_stop.json", mc.gameRenderer.currentEffect().getName());
        Game.tick(120);
        assertNull(mc.gameRenderer.currentEffect());
    }
}
