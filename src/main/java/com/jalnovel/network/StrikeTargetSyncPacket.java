/*
 * Sends the current strike target, or the absence of one, to the client and passes it to
 * StrikeTargetMarker.update. A presence boolean comes first, and the target's own encoding follows
 * only when that boolean is true.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.strike.StrikeTarget;
import com.jalnovel.client.StrikeTargetMarker;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/** S2C: the current strike target, or null for none. */
public record StrikeTargetSyncPacket(@Nullable StrikeTarget target) implements CustomPacketPayload {
    public static final Type<StrikeTargetSyncPacket> TYPE = new Type<>(JalnoVel.id("strike_target_sync"));
    public static final StreamCodec<FriendlyByteBuf, StrikeTargetSyncPacket> STREAM_CODEC =
            StreamCodec.ofMember(StrikeTargetSyncPacket::encode, StrikeTargetSyncPacket::decode);

    public static void encode(StrikeTargetSyncPacket msg, FriendlyByteBuf buf) {
        // Without the flag, a missing target could not be told apart from a present one.
        // StrikeTarget.write and StrikeTarget.read must stay in step because no length is written.
        buf.writeBoolean(msg.target != null);
        if (msg.target != null) msg.target.write(buf);
    }

    public static StrikeTargetSyncPacket decode(FriendlyByteBuf buf) {
        // A false flag yields null, which handle forwards unchanged to StrikeTargetMarker.update.
        return new StrikeTargetSyncPacket(buf.readBoolean() ? StrikeTarget.read(buf) : null);
    }

    public static void handle(StrikeTargetSyncPacket msg, IPayloadContext ctx) {
        ClientSide.run(() -> () -> StrikeTargetMarker.update(msg.target));
    }

    @Override
    public Type<StrikeTargetSyncPacket> type() {
        return TYPE;
    }
}
