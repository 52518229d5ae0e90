// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.server.ServerStartingEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) { super(server); }
}
