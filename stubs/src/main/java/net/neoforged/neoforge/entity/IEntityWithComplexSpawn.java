// Stand-in for NeoForge 21.1's net.neoforged.neoforge.entity.IEntityWithComplexSpawn: plain, for running JalnoVel here.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** An entity whose client copy gets extra data: written on the server when the copy is made, read on the client. */
public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buffer);

    void readSpawnData(RegistryFriendlyByteBuf additionalData);
}
