// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RenderHighlightEvent: the outline of the looked-at block or entity.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Only the hit result; NeoForge's also carries camera, pose stack and buffers.
 */
public abstract class RenderHighlightEvent extends Event implements ICancellableEvent {
    private final HitResult target;
    protected RenderHighlightEvent(HitResult target) { this.target = target; }
    public HitResult getTarget() { return target; }

    public static class Block extends RenderHighlightEvent {
        public Block(BlockHitResult t) { super(t); }
        @Override public BlockHitResult getTarget() { return (BlockHitResult) super.getTarget(); }
    }
}
