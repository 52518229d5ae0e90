/*
 * Registers ten custom payloads with NeoForge under one protocol version. One goes from client to
 * server and nine go from server to client. Each is bound to its TYPE, its codec and its static
 * handle method.
 */
package com.jalnovel.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    /**
     * NeoForge compares this string between client and server. It must change whenever any
     * payload's wire format changes, or the two sides will misread each other.
     */
    private static final String PROTOCOL_VERSION = "10";

    private ModNetwork() {}

    /**
     * Runs during RegisterPayloadHandlersEvent. A payload whose TYPE is not registered here cannot
     * be sent or received.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(PROTOCOL_VERSION);
        r.playToServer(ActivateAbilityPacket.TYPE, ActivateAbilityPacket.STREAM_CODEC, ActivateAbilityPacket::handle);
        r.playToClient(ReturnPointSyncPacket.TYPE, ReturnPointSyncPacket.STREAM_CODEC, ReturnPointSyncPacket::handle);
        r.playToClient(RewindEffectPacket.TYPE, RewindEffectPacket.STREAM_CODEC, RewindEffectPacket::handle);
        r.playToClient(StrikeTargetSyncPacket.TYPE, StrikeTargetSyncPacket.STREAM_CODEC, StrikeTargetSyncPacket::handle);
        r.playToClient(GodStrikePacket.TYPE, GodStrikePacket.STREAM_CODEC, GodStrikePacket::handle);
        r.playToClient(PetalSwarmPacket.TYPE, PetalSwarmPacket.STREAM_CODEC, PetalSwarmPacket::handle);
        r.playToClient(FxPacket.TYPE, FxPacket.STREAM_CODEC, FxPacket::handle);
        r.playToClient(ShadowMarkSyncPacket.TYPE, ShadowMarkSyncPacket.STREAM_CODEC, ShadowMarkSyncPacket::handle);
        r.playToClient(AuraSyncPacket.TYPE, AuraSyncPacket.STREAM_CODEC, AuraSyncPacket::handle);
        r.playToClient(ShadowSoldierPacket.TYPE, ShadowSoldierPacket.STREAM_CODEC, ShadowSoldierPacket::handle);
    }
}
