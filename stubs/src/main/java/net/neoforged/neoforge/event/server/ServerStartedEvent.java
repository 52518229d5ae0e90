// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.server.ServerStartedEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
