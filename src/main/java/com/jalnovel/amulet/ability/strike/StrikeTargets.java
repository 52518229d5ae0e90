/*
 * Keeps each player's single strike mark as a compound tag inside their PlayerData, stamped with
 * overworld game time when it is set. Both set and clear resend the current mark to that player's
 * client, and login resends it too. A player-tick check runs every ten ticks. It drops a mark once
 * it is a minute old or once the player no longer carries an amulet with MarkTargetAbility, and
 * tells them which of the two happened.
 */
package com.jalnovel.amulet.ability.strike;

import com.jalnovel.amulet.Amulets;
import com.jalnovel.network.StrikeTargetSyncPacket;
import com.jalnovel.util.PlayerData;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The block each player has marked for the next strike, and the rules for when
 * a mark stops being valid.
 *
 * <p>Stored in {@link PlayerData}.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class StrikeTargets {

    /** How long a mark lasts: one minute. */
    public static final int LIFETIME_TICKS = 20 * 60;

    private static final String KEY = "strike_target";
    private static final String MARKED_AT = "marked_at";
    /**
     * Checking only every tenth tick means a mark can outlive LIFETIME_TICKS by up to nine ticks.
     */
    private static final int CHECK_TICKS = 10;

    private StrikeTargets() {}

    public static Optional<StrikeTarget> get(ServerPlayer player) {
        CompoundTag data = PlayerData.get(player);

        // A tag that StrikeTarget.load turns into null reads as no mark, the same as a missing
        // key.
        return data.contains(KEY) ? Optional.ofNullable(StrikeTarget.load(data.getCompound(KEY))) : Optional.empty();
    }

    public static void set(ServerPlayer player, StrikeTarget target) {
        CompoundTag tag = target.save();
        // The timestamp sits in the same tag as the target, so it is stored and removed together
        // with it.
        tag.putLong(MARKED_AT, now(player));

        PlayerData.get(player).put(KEY, tag);
        sync(player);
    }

    public static void clear(ServerPlayer player) {
        PlayerData.get(player).remove(KEY);
        sync(player);
    }

    private static void sync(ServerPlayer player) {
        // Sends what get reads back rather than the argument given to set, so the client sees
        // exactly the stored state; an absent mark is sent as null.
        PacketDistributor.sendToPlayer(player, new StrikeTargetSyncPacket(get(player).orElse(null)));
    }

    /** Overworld game time, so the clock is the same in every dimension. */
    private static long now(ServerPlayer player) {
        return player.server.overworld().getGameTime();
    }

    private static boolean canMark(ServerPlayer player) {
        return Amulets.find(player, MarkTargetAbility.class) != null;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.tickCount % CHECK_TICKS != 0) return;

        CompoundTag data = PlayerData.get(player);
        if (!data.contains(KEY)) return;

        CompoundTag tag = data.getCompound(KEY);
        // A mark without a timestamp counts as expired. Example: marked at 5000 and checked at
        // 6200, 1200 ticks have elapsed, which reaches LIFETIME_TICKS, so the mark expires.
        boolean expired = !tag.contains(MARKED_AT) || now(player) - tag.getLong(MARKED_AT) >= LIFETIME_TICKS;

        // The player may no longer carry an amulet with the mark ability.
        if (!expired && canMark(player)) return;

        clear(player);
        player.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 1.4f);
        // When a mark is both expired and no longer backed by an amulet, the expired text is the
        // one shown.
        player.displayClientMessage(Component.translatable(expired ? "message.jalnovel.target_expired" : "message.jalnovel.target_dropped").withStyle(ChatFormatting.GRAY), true);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }
}
