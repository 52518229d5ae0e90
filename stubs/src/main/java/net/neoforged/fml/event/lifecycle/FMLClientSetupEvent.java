// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: plain, for running JalnoVel here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ModLifecycleEvent {
    public FMLClientSetupEvent(ModContainer container) { super(container); }
}
