/*
 * Sends one entity's petal data to clients, which PetalOrbitClient.update receives. Each of
 * exactly five slots carries an int colour and a petal value. No length is written, so encode and
 * decode both fix the count at five, and each array must hold at least five entries.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.PetalOrbitClient;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: petal-swarm data for one entity — per slot (five of them) a colour and a petal value. */
public record PetalSwarmPacket(int entityId, int[] colors, int[] petals) implements CustomPacketPayload {
    public static final Type<PetalSwarmPacket> TYPE = new Type<>(JalnoVel.id("petal_swarm"));
    public static final StreamCodec<FriendlyByteBuf, PetalSwarmPacket> STREAM_CODEC =
            StreamCodec.ofMember(PetalSwarmPacket::encode, PetalSwarmPacket::decode);

    public static void encode(PetalSwarmPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.entityId);
        for (int s = 0; s < 5; s++) {
            // Colours use a fixed four-byte int rather than a VarInt. A packed colour with its top
            // bits set is negative and would take five bytes as a VarInt.
            buf.writeInt(msg.colors[s]);
            // writeByte keeps only the low eight bits and readByte returns them signed. Only
            // values from -128 to 127 arrive unchanged; for example, 200 would arrive as -56.
            buf.writeByte(msg.petals[s]);
        }
    }

    public static PetalSwarmPacket decode(FriendlyByteBuf buf) {
        int id = buf.readVarInt();
        int[] colors = new int[5];
        int[] petals = new int[5];
        for (int s = 0; s < 5; s++) {
            colors[s] = buf.readInt();
            petals[s] = buf.readByte();
        }
        return new PetalSwarmPacket(id, colors, petals);
    }

    public static void handle(PetalSwarmPacket msg, IPayloadContext ctx) {
        ClientSide.run(() -> () -> PetalOrbitClient.update(msg.entityId, msg.colors, msg.petals));
    }

    @Override
    public Type<PetalSwarmPacket> type() {
        return TYPE;
    }
}
