package com.jalnovel.client;

import com.jalnovel.Game;
import com.jalnovel.JalnoVel;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Draws a client frame as the game does and reads what it drew. */
final class Frame {
    private Frame() {}

    static Minecraft render() {
        Minecraft mc = Game.client();
        // A partial tick of 0.5 draws the frame halfway between two ticks, so entity positions are
        // interpolated.
        mc.renderFrame(0.5F);
        return mc;
    }

    /** Vertices of the last frame in the given render type. */
    static List<BufferBuilder.Vertex> of(RenderType type) {
        // A render type that drew nothing gives an empty list, so callers can use size() or
        // isEmpty() without a null check.
        return Game.client().renderBuffers().bufferSource().drawn().getOrDefault(type, List.of());
    }

    /** Vertices of the last frame drawn with the mod's texture at {@code path}, in any render type. */
    static int textured(String path) {
        // Only ids in the mod's namespace match, so a vanilla texture with the same path is not
        // counted.
        return Game.client().renderBuffers().bufferSource().drawn().entrySet().stream()
                .filter(e -> e.getKey().texture().filter(JalnoVel.id(path)::equals).isPresent())
                .mapToInt(e -> e.getValue().size()).sum();
    }

    /** Vertices of the last frame as far from the camera as the entity's middle, give or take {@code slack} blocks. */
    static int near(Entity entity, double slack) {
        Vec3 camera = Game.client().gameRenderer.getMainCamera().getPosition();
        // Vertices are measured from the origin, so they are taken as camera-relative. For an
        // entity 6 blocks ahead and 2 tall, d ≈ 6.08; a slack of 3 counts vertices between 3.08
        // and 9.08 blocks away.
        double d = entity.position().add(0, entity.getBbHeight() / 2, 0).distanceTo(camera);
        return (int) Game.client().renderBuffers().bufferSource().drawn().values().stream().flatMap(List::stream)
                .filter(v -> Math.abs(Math.sqrt(v.x() * v.x() + v.y() * v.y() + v.z() * v.z()) - d) < slack).count();
    }

    /** What the GUI of the last frame drew. */
    static List<GuiGraphics.Draw> gui() {
        return Game.client().lastGui.draws();
    }
}
