// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: plain, for running JalnoVel here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ModLifecycleEvent {
    public FMLCommonSetupEvent(ModContainer container) { super(container); }
}
