/*
 * Carries one visual-effect request from server to client: an effect kind, a start point, an end
 * point and a size, all passed to ClientFx.play. The wire order is the enum, then six doubles for
 * at and to, then the float size. Encode and decode must change together. The three-argument
 * constructor repeats at as to for effects that have no direction.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.ClientFx;
import com.jalnovel.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: one-shot amulet VFX of the given {@code kind} at {@code at}, optionally aimed towards
 *  {@code to}. */
public record FxPacket(Kind kind, Vec3 at, Vec3 to, float size) implements CustomPacketPayload {

    /**
     * writeEnum sends a constant's position, not its name. Client and server must share this exact
     * order, so new kinds belong at the end.
     */
    public enum Kind {
        FIREBALL,
        HOUND_SUMMON,
        MONARCH_CALL,
        KNELL,
        HELL_VIGNETTE,
        BOLT,
        DASH,
        SHOCK_VIGNETTE,
        SHADOW_VANISH,
        SHADOW_REVEAL,
        SHADOW_VIGNETTE,
        SHADOW_EXTRACT,
        SHADOW_POOL,
        SHADOW_DISSOLVE,
        ARISE,
        METEOR_BLAST,
        METEOR_LOCK,
        METEOR_IMPACT,
        METEOR_HIT,
        PAGE_CUT,
        SEAL_RELEASE,
        SEAL_FLASH,
        SEAL_VIGNETTE
    }

    public static final Type<FxPacket> TYPE = new Type<>(JalnoVel.id("fx"));
    public static final StreamCodec<FriendlyByteBuf, FxPacket> STREAM_CODEC =
            StreamCodec.ofMember(FxPacket::encode, FxPacket::decode);

    public FxPacket(Kind kind, Vec3 at, float size) { this(kind, at, at, size); }

    public static void encode(FxPacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.kind);
        buf.writeDouble(msg.at.x);
        buf.writeDouble(msg.at.y);
        buf.writeDouble(msg.at.z);
        buf.writeDouble(msg.to.x);
        buf.writeDouble(msg.to.y);
        buf.writeDouble(msg.to.z);
        buf.writeFloat(msg.size);
    }

    public static FxPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right. The three readDouble calls in each Vec3
        // therefore fill x, y and z in the order encode wrote them.
        return new FxPacket(buf.readEnum(Kind.class),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat());
    }

    public static void handle(FxPacket msg, IPayloadContext ctx) {
        ClientSide.run(() -> () -> ClientFx.play(msg.kind, msg.at, msg.to, msg.size));
    }

    @Override
    public Type<FxPacket> type() {
        return TYPE;
    }
}
