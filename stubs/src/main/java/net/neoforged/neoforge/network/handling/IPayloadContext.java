// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.IPayloadContext: plain, for running JalnoVel here.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler is told: the player of the receiving side (ServerPlayer sender on the server, the local player on the client). */
public interface IPayloadContext {
    Player player();
}
