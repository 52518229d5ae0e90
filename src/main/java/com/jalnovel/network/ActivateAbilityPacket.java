/*
 * Carries an ability-slot number from the client to the server and starts that ability there. The
 * slot travels as one VarInt. On the server, handle checks the sender and the slot before anything
 * reaches Amulets.tryActivateAbility.
 */
package com.jalnovel.network;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.Amulets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C2S: the client pressed an ability key; cast the indicated slot (0-2). Ignored for dead or
 *  spectating players and out-of-range slots. */
public record ActivateAbilityPacket(int slot) implements CustomPacketPayload {
    public static final Type<ActivateAbilityPacket> TYPE = new Type<>(JalnoVel.id("activate_ability"));
    public static final StreamCodec<FriendlyByteBuf, ActivateAbilityPacket> STREAM_CODEC =
            StreamCodec.ofMember(ActivateAbilityPacket::encode, ActivateAbilityPacket::decode);

    /**
     * A VarInt keeps the small slot numbers to one byte. decode must read exactly this one field.
     */
    public static void encode(ActivateAbilityPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.slot);
    }

    public static ActivateAbilityPacket decode(FriendlyByteBuf buf) {
        return new ActivateAbilityPacket(buf.readVarInt());
    }

    public static void handle(ActivateAbilityPacket msg, IPayloadContext ctx) {
        // The pattern match also fails for a null or non-server player. This guarantees sp is a
        // ServerPlayer on every line below.
        if (!(ctx.player() instanceof ServerPlayer sp) || !sp.isAlive() || sp.isSpectator()) return;
        // decode accepts any int the client sends, so this check is the only thing keeping values
        // such as -1 or 5 out of the ability code.
        if (msg.slot < 0 || msg.slot >= 3) return;
        Amulets.tryActivateAbility(sp, msg.slot);
    }

    @Override
    public Type<ActivateAbilityPacket> type() {
        return TYPE;
    }
}
