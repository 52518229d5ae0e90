/*
 * Each test wears an amulet, presses an ability key through Game, renders one frame and looks for
 * the draw or sound that the server's packet should have caused on the client. Markers are counted
 * by texture or by one of the mod's render types, and a count of four vertices is a single quad.
 */
package com.jalnovel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.JalnoVel;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** V1 and V3's markers: the server's packets reach their client handlers, and the next frame shows them
 *  (the rewind's is HudAndCameraTest's, the aura's SovereignAmuletTest's). */
class ClientPacketsTest {
    @Test
    void markersShowTheReturnPointTheStrikeTargetAndTheShadowMark() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.RECALL_AMULET.get()));
        Game.press(0);
        Frame.render();
        // The recall mark must appear as exactly four vertices with the magic circle texture.
        assertEquals(4, Frame.textured("textures/misc/magic_circle.png"));
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        // Pitch 90 looks straight down, so the strike target lands near the player and inside the
        // frame.
        player.setXRot(90);
        Game.press(0);
        Frame.render();
        assertEquals(4, Frame.of(ModRenderTypes.skyGlowXray(JalnoVel.id("textures/misc/strike_reticle.png"))).size());
        player.setXRot(0);
        // Yaw 0 turns the player toward the zombie spawned six blocks along +Z, which key 1 then
        // marks.
        player.setYRot(0);
        Game.wear(new ItemStack(ModItems.SHADOW_AMULET.get()));
        Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        Game.press(1);
        Frame.render();
        assertEquals(4, Frame.of(ModRenderTypes.skyGlowXray(JalnoVel.id("textures/misc/shadow_sigil.png"))).size());
    }

    @Test
    void godStrikeReachesTheScreen() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        Minecraft mc = Game.client();
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        player.setXRot(20);
        Game.press(0);
        // The sound count is taken after the first press, so only sounds from the second press and
        // the next 20 ticks are checked.
        int sounds = mc.getSoundManager().played().size();
        Game.press(1);
        Game.tick(20);
        Frame.render();
        // Pitch is reset only after the render, so the strike circle is drawn with the view tilted
        // 20 degrees down.
        player.setXRot(0);
        assertFalse(Frame.of(ModRenderTypes.skyGlow(JalnoVel.id("textures/misc/strike_circle_outer.png"))).isEmpty());
        List<ResourceLocation> heard = mc.getSoundManager().played().subList(sounds, mc.getSoundManager().played().size())
                .stream().map(p -> p.sound().getLocation()).toList();
        assertTrue(heard.containsAll(List.of(SoundEvents.WARDEN_SONIC_CHARGE.getLocation(), SoundEvents.BELL_BLOCK.getLocation())), heard.toString());
    }

    @Test
    void soldiersAndPetalsReachTheirRenderers() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.SOVEREIGN_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 4.5);
        // A 100-damage player attack kills the zombie, and the next frame must hold something in
        // SHADE_FLAT.
        zombie.hurt(player.damageSources().playerAttack(player), 100);
        Game.tick(1);
        Frame.render();
        assertFalse(Frame.of(ModRenderTypes.SHADE_FLAT).isEmpty());
        // After 40 ticks, key 1 is pressed and 30 more ticks pass before the zombie-textured body
        // is looked for.
        Game.tick(40);
        Game.press(1);
        Game.tick(30);
        Frame.render();
        var body = Frame.of(RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/entity/zombie.png")));
        assertFalse(body.isEmpty());
        // Every vertex of that body must have a red value of at most 26.
        assertTrue(body.stream().allMatch(v -> v.r() <= 26), "soldier drawn in shadow");
        Game.freshSpot();
        // The sylvan amulet is checked on a fresh spot, apart from the sovereign's leftovers.
        Game.wear(new ItemStack(ModItems.SYLVAN_AMULET.get()));
        Game.press(0);
        Frame.render();
        assertTrue(Frame.textured("textures/entity/petal.png") > 0);
    }
}
