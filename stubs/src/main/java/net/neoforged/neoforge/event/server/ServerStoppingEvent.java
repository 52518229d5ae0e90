// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.server.ServerStoppingEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) { super(server); }
}
