// Stand-in for FML's net.neoforged.fml.event.lifecycle.ModLifecycleEvent: plain, for running JalnoVel here.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModLifecycleEvent extends Event implements IModBusEvent {
    private final ModContainer container;
    /** Work handed to enqueueWork; the loader runs it after the event. */
    public final List<Runnable> queued = new ArrayList<>();

    protected ModLifecycleEvent(ModContainer container) { this.container = container; }

    public ModContainer getContainer() { return container; }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        queued.add(work);
        return CompletableFuture.completedFuture(null);
    }

    public void runQueued() { queued.forEach(Runnable::run); queued.clear(); }
}
