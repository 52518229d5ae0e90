/*
 * Tells viewing clients about one strike to draw and hands the whole record to
 * GodStrikeClient.start. The fields go out in record order: VarInt id, dimension key, three
 * doubles for the target, three for the line of fire, a float radius and a VarInt age. decode
 * rebuilds them in that same order, so a new field must be added at the same point in both
 * methods.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.GodStrikeClient;
import com.jalnovel.util.ClientSide;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: a strike's id, dimension, target, line of fire, radius and age, so viewing clients can
 *  render it. */
public record GodStrikePacket(int id, ResourceKey<Level> dimension,
                              Vec3 target, Vec3 lineOfFire, float radius, int age) implements CustomPacketPayload {

    public static final Type<GodStrikePacket> TYPE = new Type<>(JalnoVel.id("god_strike"));

    public static final StreamCodec<FriendlyByteBuf, GodStrikePacket> STREAM_CODEC =
            StreamCodec.ofMember(GodStrikePacket::encode, GodStrikePacket::decode);


    public static void encode(GodStrikePacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.id);
        // The key is rebuilt on read as a key of the dimension registry. The client therefore gets
        // a key it can compare with its own level keys.
        buf.writeResourceKey(msg.dimension);
        buf.writeDouble(msg.target.x);
        buf.writeDouble(msg.target.y);
        buf.writeDouble(msg.target.z);
        buf.writeDouble(msg.lineOfFire.x);
        buf.writeDouble(msg.lineOfFire.y);
        buf.writeDouble(msg.lineOfFire.z);
        buf.writeFloat(msg.radius);
        // A VarInt keeps small tick ages short. A negative age would still round-trip but would
        // take five bytes.
        buf.writeVarInt(msg.age);
    }

    public static GodStrikePacket decode(FriendlyByteBuf buf) {
        return new GodStrikePacket(
                buf.readVarInt(),
                buf.readResourceKey(Registries.DIMENSION),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat(),
                buf.readVarInt());
    }

    public static void handle(GodStrikePacket msg, IPayloadContext ctx) {
        // The decoded record is passed on whole, so GodStrikeClient reads every field from it.
        ClientSide.run(() -> () -> GodStrikeClient.start(msg));
    }

    @Override
    public Type<GodStrikePacket> type() {
        return TYPE;
    }
}
