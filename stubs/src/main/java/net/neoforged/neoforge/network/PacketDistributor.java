// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor: plain, for running JalnoVel here.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.jetbrains.annotations.Nullable;

/**
 * Sends payloads in process: each is encoded through its StreamCodec into a RegistryFriendlyByteBuf, decoded again and
 * handed to the receiving side's handler with that side's player. Only the local player has a client; payloads for
 * other server players are dropped. Payloads sent before the client joined wait in {@link #pending}
 * until {@link #deliverPending()} (called once the client is in), as a connection would hold them.
 */
public final class PacketDistributor {
    private static final List<Map.Entry<UUID, CustomPacketPayload>> pending = new ArrayList<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = Main.server();
        ServerPlayer sender = mc == null || mc.player == null || server == null ? null : server.getPlayerList().getPlayer(mc.player.getUUID());
        if (sender == null) throw new IllegalStateException("No connection to a server");
        each(payload, payloads, p -> deliver(p, sender, true));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        each(payload, payloads, p -> toClient(player, p));
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : new ArrayList<>(level.players())) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            if (player != excluded && player.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }

    /** Every client has a copy of every entity of its level, so the players of the entity's level track it. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            if (player != entity) sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayersTrackingEntity(entity, payload, payloads);
        if (entity instanceof ServerPlayer player) sendToPlayer(player, payload, payloads);
    }

    private interface Send { void send(CustomPacketPayload payload); }

    private static void each(CustomPacketPayload payload, CustomPacketPayload[] payloads, Send send) {
        send.send(payload);
        for (CustomPacketPayload p : payloads) send.send(p);
    }

    private static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) pending.add(Map.entry(player.getUUID(), payload));
        else if (mc.player.getUUID().equals(player.getUUID())) deliver(payload, mc.player, false);
    }

    /** Hands the payloads that were sent before the client joined to its player; those for other players are dropped. */
    public static void deliverPending() {
        List<Map.Entry<UUID, CustomPacketPayload>> waiting = new ArrayList<>(pending);
        pending.clear();
        Minecraft mc = Minecraft.getInstance();
        for (Map.Entry<UUID, CustomPacketPayload> e : waiting) {
            if (mc != null && mc.player != null && mc.player.getUUID().equals(e.getKey())) deliver(e.getValue(), mc.player, false);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, Player receiver, boolean toServer) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (entry.toServer() != toServer) throw new IllegalStateException("Payload " + payload.type().id() + " sent the wrong way");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Main.server().registryAccess());
        StreamCodec codec = entry.codec();
        codec.encode(buf, payload);
        CustomPacketPayload received = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        entry.handler().handle(received, new IPayloadContext() {
            public Player player() { return receiver; }
        });
    }
}
