// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RenderHighlightEvent: the outline of the looked-at block or entity.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderHighlightEvent extends Event implements ICancellableEvent {
    private final LevelRenderer levelRenderer;
    private final Camera camera;
    private final HitResult target;
    private final DeltaTracker deltaTracker;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    protected RenderHighlightEvent(LevelRenderer lr, Camera camera, HitResult target, DeltaTracker dt, PoseStack pose, MultiBufferSource buffers) {
        this.levelRenderer = lr; this.camera = camera; this.target = target; this.deltaTracker = dt; this.poseStack = pose; this.buffers = buffers;
    }
    public LevelRenderer getLevelRenderer() { return levelRenderer; }
    public Camera getCamera() { return camera; }
    public HitResult getTarget() { return target; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public static class Block extends RenderHighlightEvent {
        public Block(LevelRenderer lr, Camera c, BlockHitResult t, DeltaTracker dt, PoseStack p, MultiBufferSource b) { super(lr, c, t, dt, p, b); }
        @Override public BlockHitResult getTarget() { return (BlockHitResult) super.getTarget(); }
    }
    public static class Entity extends RenderHighlightEvent {
        public Entity(LevelRenderer lr, Camera c, EntityHitResult t, DeltaTracker dt, PoseStack p, MultiBufferSource b) { super(lr, c, t, dt, p, b); }
        @Override public EntityHitResult getTarget() { return (EntityHitResult) super.getTarget(); }
    }
}
