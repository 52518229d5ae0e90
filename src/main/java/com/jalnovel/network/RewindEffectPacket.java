/*
 * Tells a client to start the rewind screen effect. The duration goes out as one VarInt, comes
 * back unchanged, and is passed to ScreenEffects.startRewind.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.ScreenEffects;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: triggers the rewind screen effect on the client for {@code durationTicks}. */
public record RewindEffectPacket(int durationTicks) implements CustomPacketPayload {
    public static final Type<RewindEffectPacket> TYPE = new Type<>(JalnoVel.id("rewind_effect"));
    public static final StreamCodec<FriendlyByteBuf, RewindEffectPacket> STREAM_CODEC =
            StreamCodec.ofMember(RewindEffectPacket::encode, RewindEffectPacket::decode);

    public static void encode(RewindEffectPacket msg, FriendlyByteBuf buf) {
        // No range is enforced on either side, so zero or negative durations reach startRewind as
        // sent.
        buf.writeVarInt(msg.durationTicks);
    }

    public static RewindEffectPacket decode(FriendlyByteBuf buf) {
        return new RewindEffectPacket(buf.readVarInt());
    }

    public static void handle(RewindEffectPacket msg, IPayloadContext ctx) {
        ClientSide.run(() -> () -> ScreenEffects.startRewind(msg.durationTicks));
    }

    @Override
    public Type<RewindEffectPacket> type() {
        return TYPE;
    }
}
