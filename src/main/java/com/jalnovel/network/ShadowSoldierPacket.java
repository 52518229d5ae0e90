/*
 * Announces a shadow soldier to the client by entity id and age in ticks, both sent as VarInts.
 * ShadowSoldierClient.add receives the pair.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.ShadowSoldierClient;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: a shadow soldier at {@code entityId} already aged {@code age} ticks (negative ages are
 *  sent as 0). */
public record ShadowSoldierPacket(int entityId, int age) implements CustomPacketPayload {
    public static final Type<ShadowSoldierPacket> TYPE = new Type<>(JalnoVel.id("shadow_soldier"));
    public static final StreamCodec<FriendlyByteBuf, ShadowSoldierPacket> STREAM_CODEC =
            StreamCodec.ofMember(ShadowSoldierPacket::encode, ShadowSoldierPacket::decode);

    public static void encode(ShadowSoldierPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.entityId);
        // The clamp happens only while writing, so the sender's record may still hold a negative
        // age while every receiver gets 0 or more. For example, an age of -7 arrives as 0.
        buf.writeVarInt(Math.max(0, msg.age));
    }

    public static ShadowSoldierPacket decode(FriendlyByteBuf buf) {
        // The id is read before the age, matching the order encode writes them.
        return new ShadowSoldierPacket(buf.readVarInt(), buf.readVarInt());
    }

    public static void handle(ShadowSoldierPacket msg, IPayloadContext ctx) {
        ClientSide.run(() -> () -> ShadowSoldierClient.add(msg.entityId, msg.age));
    }

    @Override
    public Type<ShadowSoldierPacket> type() {
        return TYPE;
    }
}
