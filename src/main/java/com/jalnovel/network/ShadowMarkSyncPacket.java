/*
 * Sends the single shadow-marked entity id, or -1 for none, to the client and passes it to
 * ShadowMarkClient.update. The id is shifted up by one on the wire and shifted back on read.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.ShadowMarkClient;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: the shadow-marked entity id, or -1 for none. */
public record ShadowMarkSyncPacket(int entityId) implements CustomPacketPayload {
    public static final Type<ShadowMarkSyncPacket> TYPE = new Type<>(JalnoVel.id("shadow_mark_sync"));
    public static final StreamCodec<FriendlyByteBuf, ShadowMarkSyncPacket> STREAM_CODEC =
            StreamCodec.ofMember(ShadowMarkSyncPacket::encode, ShadowMarkSyncPacket::decode);

    /**
     * Shifting makes the none value 0, which takes one VarInt byte, while -1 would take five. The
     * same shift also keeps every real id positive on the wire.
     */
    public static void encode(ShadowMarkSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.entityId + 1);    // -1 (none) round-trips as 0
    }

    public static ShadowMarkSyncPacket decode(FriendlyByteBuf buf) {
        // Subtracting one undoes the shift. For example, entity 41 goes out as 42 and is read back
        // as 41.
        return new ShadowMarkSyncPacket(buf.readVarInt() - 1);
    }

    public static void handle(ShadowMarkSyncPacket msg, IPayloadContext ctx) {
        ClientSide.run(() -> () -> ShadowMarkClient.update(msg.entityId));
    }

    @Override
    public Type<ShadowMarkSyncPacket> type() {
        return TYPE;
    }
}
