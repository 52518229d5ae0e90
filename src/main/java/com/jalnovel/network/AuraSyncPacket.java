/*
 * Sends the server's list of revealed entities to the client, with one power per entity, and hands
 * them to AuraVisionClient.update. On the wire there is an active flag, a count, and then the id
 * and power of each entry, interleaved pair by pair.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.AuraVisionClient;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: the set of vision-revealed entities and a reveal power for each.
 *  {@code active=false} clears it. */
public record AuraSyncPacket(boolean active, int[] ids, float[] powers) implements CustomPacketPayload {
    public static final Type<AuraSyncPacket> TYPE = new Type<>(JalnoVel.id("aura_sync"));
    public static final StreamCodec<FriendlyByteBuf, AuraSyncPacket> STREAM_CODEC =
            StreamCodec.ofMember(AuraSyncPacket::encode, AuraSyncPacket::decode);

    /**
     * Zero-length arrays make encode write a count of 0, so the off message is just two bytes: the
     * flag and the count.
     */
    public static AuraSyncPacket off() { return new AuraSyncPacket(false, new int[0], new float[0]); }

    public static void encode(AuraSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        // The count is taken from ids alone, so powers must be at least as long as ids or the loop
        // throws.
        buf.writeVarInt(msg.ids.length);
        for (int i = 0; i < msg.ids.length; i++) {
            buf.writeVarInt(msg.ids[i]);
            buf.writeFloat(msg.powers[i]);
        }
    }

    public static AuraSyncPacket decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        // The received count is capped before the arrays are allocated, so a large count cannot
        // force a large allocation. For example, a count of 2000 reads only 1024 pairs.
        int n = Math.min(buf.readVarInt(), 1024);
        int[] ids = new int[n];
        float[] powers = new float[n];
        for (int i = 0; i < n; i++) {
            ids[i] = buf.readVarInt();
            powers[i] = buf.readFloat();
        }
        return new AuraSyncPacket(active, ids, powers);
    }

    public static void handle(AuraSyncPacket msg, IPayloadContext ctx) {
        // The update is handed to ClientSide.run as a nested lambda rather than called directly.
        ClientSide.run(() -> () -> AuraVisionClient.update(msg.active, msg.ids, msg.powers));
    }

    @Override
    public Type<AuraSyncPacket> type() {
        return TYPE;
    }
}
