// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.PayloadRegistrar: plain, for running JalnoVel here.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each payload type with its codec, handler and direction; PacketDistributor delivers through it. */
public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                       IPayloadHandler<T> handler, boolean toServer) {}

    /** All registered payloads by id, of every registrar. */
    public static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();

    /**
     * The version string is ignored. NeoForge's registrar uses it to check that client and server
     * payload versions match.
     */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, codec, handler, false));
    }

    private PayloadRegistrar add(Entry<?> entry) {
        if (PAYLOADS.putIfAbsent(entry.type().id(), entry) != null) throw new IllegalStateException("Payload " + entry.type().id() + " registered twice");
        return this;
    }
}
