/*
 * Syncs the caster's return point to the client and forwards it, with the justSet flag, to
 * ReturnPointMarker.update. The wire form is a presence boolean, then the point's own encoding
 * only if the point exists, then the flag.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.recall.ReturnPoint;
import com.jalnovel.client.ReturnPointMarker;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/** S2C: the caster's current return point (null = cleared). {@code justSet} flags a freshly
 *  set point. */
public record ReturnPointSyncPacket(@Nullable ReturnPoint point, boolean justSet) implements CustomPacketPayload {
    public static final Type<ReturnPointSyncPacket> TYPE = new Type<>(JalnoVel.id("return_point_sync"));
    public static final StreamCodec<FriendlyByteBuf, ReturnPointSyncPacket> STREAM_CODEC =
            StreamCodec.ofMember(ReturnPointSyncPacket::encode, ReturnPointSyncPacket::decode);

    public static void encode(ReturnPointSyncPacket msg, FriendlyByteBuf buf) {
        // The presence boolean is what lets null be sent at all. Nothing frames the point's bytes,
        // so ReturnPoint.write and ReturnPoint.read must consume exactly the same fields.
        buf.writeBoolean(msg.point != null);
        if (msg.point != null) msg.point.write(buf);
        buf.writeBoolean(msg.justSet);
    }

    public static ReturnPointSyncPacket decode(FriendlyByteBuf buf) {
        // The point is read into a local first so that its bytes leave the buffer before the
        // trailing justSet flag is read.
        ReturnPoint p = buf.readBoolean() ? ReturnPoint.read(buf) : null;
        return new ReturnPointSyncPacket(p, buf.readBoolean());
    }

    public static void handle(ReturnPointSyncPacket msg, IPayloadContext ctx) {
        ClientSide.run(() -> () -> ReturnPointMarker.update(msg.point, msg.justSet));
    }

    @Override
    public Type<ReturnPointSyncPacket> type() {
        return TYPE;
    }
}
