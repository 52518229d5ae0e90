package com.jalnovel.amulet.ability.stealth;

import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.amulet.AbilityOrigin;
import com.jalnovel.network.FxPacket;
import com.jalnovel.network.ShadowMarkSyncPacket;
import com.jalnovel.util.PlayerData;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Logic for {@link ShadowSwapAbility}'s mark-and-swap: persisting the mark in the player's data,
 * keeping its stored position and dimension up to date, syncing the marked entity id to the
 * caster's client, and performing the server-side position swap once the caster finishes
 * channeling.
 *
 * <p>If a marked mob cannot be found when a channel begins, its last seen chunk is loaded with a
 * temporary {@link #REACH_TICKET ticket}; the channel then waits up to {@link #LOAD_TIMEOUT} ticks
 * past its length for the target to appear before giving up.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class ShadowMarks {

    /**
     * Compound key inside the player's data under which the mark is stored; get, set, clear and
     * track all read or write it.
     */
    private static final String KEY = "shadow_mark";

    /** Temporarily loads a missing target's last seen chunk. */
    private static final TicketType<ChunkPos> REACH_TICKET = TicketType.create(
            "jalnovel:shadow_reach", Comparator.comparingLong(ChunkPos::toLong), 100);

    /** How many ticks past its length a channel waits for its missing target before giving up. */
    private static final int LOAD_TIMEOUT = 80;

    /**
     * A remembered target: its UUID, the dimension and position where it was last seen, and
     * whether it is a player.
     */
    public record Mark(UUID target, ResourceKey<Level> dimension, Vec3 lastSeen, boolean isPlayer) {

        /**
         * Dimension is stored as its resource location string and parsed back by load, so a saved
         * mark survives a restart.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("target", target);
            tag.putString("dimension", dimension.location().toString());
            tag.putDouble("x", lastSeen.x);
            tag.putDouble("y", lastSeen.y);
            tag.putDouble("z", lastSeen.z);
            tag.putBoolean("player", isPlayer);
            return tag;
        }

        @Nullable
        static Mark load(CompoundTag tag) {
            // A tag without a UUID or with an unparsable dimension yields null, which get reports
            // as no mark.
            ResourceLocation level = ResourceLocation.tryParse(tag.getString("dimension"));
            if (!tag.hasUUID("target") || level == null) {
                return null;
            }
            return new Mark(
                    tag.getUUID("target"),
                    ResourceKey.create(Registries.DIMENSION, level),
                    new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")),
                    tag.getBoolean("player"));
        }
    }

    /** An in-progress swap. */
    private static final class Channel {
        final Mark mark;
        final int channelTicks;
        final AbilityOrigin ability;
        /** Ticks elapsed since the channel began. */
        int ticks;
        /** Whether the vanish effect has been shown on the target. */
        boolean targetShown;

        /**
         * A new channel starts at zero ticks with the target's vanish effect not yet shown.
         */
        Channel(Mark mark, int channelTicks, AbilityOrigin ability) {
            this.mark = mark;
            this.channelTicks = channelTicks;
            this.ability = ability;
        }
    }

    /** Active channels, keyed by caster. */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    /** Last mark entity id sent to each player, so an unchanged mark costs no packets. */
    private static final Map<UUID, Integer> SYNCED = new HashMap<>();

    private ShadowMarks() {
    }

    /** The player's active mark, if any. */
    @Nullable
    public static Mark get(ServerPlayer player) {
        // Decoded afresh on every call; callers hold no cached Mark across ticks.
        CompoundTag tag = PlayerData.get(player);
        return tag.contains(KEY) ? Mark.load(tag.getCompound(KEY)) : null;
    }

    /** Marks {@code target}, replacing any previous mark. */
    public static void set(ServerPlayer player, LivingEntity target) {
        // Whether the target is a player is fixed here and decides how find looks it up later.
        PlayerData.get(player).put(KEY, new Mark(target.getUUID(), target.level().dimension(),
                target.position(), target instanceof ServerPlayer).save());
        sync(player, target);
    }

    /** Drops the player's mark. */
    public static void clear(ServerPlayer player) {
        PlayerData.get(player).remove(KEY);
        sync(player, null);
    }

    /** Whether the player is mid-channel. */
    public static boolean isSwapping(ServerPlayer player) {
        return CHANNELS.containsKey(player.getUUID());
    }

    /**
     * Resolves a mark to its living entity. Players are looked up in the player list; mobs are
     * looked up in their last known dimension first, then across all dimensions.
     */
    @Nullable
    public static LivingEntity find(MinecraftServer server, Mark mark) {
        Entity entity = null;
        if (mark.isPlayer()) {
            // Players are found only through the player list, so a marked player who has logged
            // out is not found.
            entity = server.getPlayerList().getPlayer(mark.target());
        } else {
            ServerLevel home = server.getLevel(mark.dimension());
            if (home != null) {
                entity = home.getEntity(mark.target());
            }
            if (entity == null) {
                // Fallback when the mob has left its home dimension: every level is scanned, and
                // the first match wins.
                for (ServerLevel level : server.getAllLevels()) {
                    entity = level.getEntity(mark.target());
                    if (entity != null) {
                        break;
                    }
                }
            }
        }
        // Non-living and dead entities count as not found, so a dead target is treated like a
        // missing one.
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * Refreshes the stored dimension and position of the player's mark from its live entity, and
     * syncs the mark to the caster.
     */
    public static void track(ServerPlayer player) {
        Mark mark = get(player);
        if (mark == null) {
            return;
        }
        // If the target cannot be found, the stored mark is left unchanged and nothing is synced.
        LivingEntity target = find(player.server, mark);
        if (target == null) {
            return;
        }
        // The player flag is carried over from the stored mark, not recomputed from the live
        // entity.
        PlayerData.get(player).put(KEY, new Mark(mark.target(), target.level().dimension(),
                target.position(), mark.isPlayer()).save());
        sync(player, target);
    }

    /**
     * Sends the marked entity's id ({@code -1} for none) to the caster's client when it differs
     * from the last one sent.
     */
    private static void sync(ServerPlayer player, @Nullable Entity target) {
        // The entity id is the per-session network id the client can resolve; -1 means no mark.
        int id = target == null ? -1 : target.getId();
        // put returns the previous value; null means nothing has been sent to this player yet.
        Integer previous = SYNCED.put(player.getUUID(), id);
        // previous is unboxed here, so the comparison is by value.
        if (previous == null || previous != id) {
            PacketDistributor.sendToPlayer(player, new ShadowMarkSyncPacket(id));
        }
    }

    // ===========================================================================================
    // Channel state machine
    // ===========================================================================================

    /**
     * Starts the channel, replacing any previous one. If the target cannot be found, a player
     * target or an unknown dimension fails; for a mob, the chunk it was last seen in is loaded with
     * a temporary ticket so it can be found while the channel runs.
     *
     * @return whether the channel started
     */
    public static boolean beginSwap(ServerPlayer player, Mark mark, int channelTicks,
                                    AbilityOrigin ability) {
        LivingEntity target = find(player.server, mark);
        if (target == null) {
            ServerLevel home = player.server.getLevel(mark.dimension());
            // A missing player cannot be brought in by loading chunks, and an unknown dimension
            // has no level to place a ticket in.
            if (mark.isPlayer() || home == null) {
                player.displayClientMessage(Component.translatable(
                        "message.jalnovel.shadow_mark_gone").withStyle(ChatFormatting.RED), true);
                return false;
            }
            ChunkPos chunk = new ChunkPos(BlockPos.containing(mark.lastSeen()));
            // Radius 2 around the last seen chunk; the ticket type expires on its own after 100
            // ticks, so it is never removed here.
            home.getChunkSource().addRegionTicket(REACH_TICKET, chunk, 2, chunk);
        }
        // Overwrites any channel this caster already had, restarting its tick count.
        CHANNELS.put(player.getUUID(), new Channel(mark, channelTicks, ability));
        ServerLevel level = player.serverLevel();
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new FxPacket(
                FxPacket.Kind.SHADOW_VANISH, player.position(), player.getBbHeight()));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 0.5f, 0.7f);
        return true;
    }

    /**
     * Advances every active channel. Once the channel has run its length and the target can be
     * found, caster and target swap places; if the target is still missing {@link #LOAD_TIMEOUT}
     * ticks later, the channel is abandoned. Channels of absent or dead casters are dropped.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (CHANNELS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Channel>> it = CHANNELS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Channel> entry = it.next();
            Channel channel = entry.getValue();
            // The caster is looked up by UUID every tick rather than held, so a removed player
            // object is never used.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !player.isAlive()) {
                // Removal goes through the iterator so the map can shrink while it is being
                // walked.
                it.remove();
                continue;
            }
            // Incremented before the checks, so the first tick counts as 1 and the swap can happen
            // on tick channelTicks at the earliest.
            channel.ticks++;

            LivingEntity target = find(server, channel.mark);
            if (target != null && !channel.targetShown) {
                // The target may only turn up after the channel began, so the vanish effect is
                // sent the first tick it is found
                channel.targetShown = true;
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new FxPacket(
                        FxPacket.Kind.SHADOW_VANISH, target.position(), target.getBbHeight()));
            }

            // With channelTicks 40, a found target swaps on tick 40; a target never found makes
            // the channel give up on tick 120 (40 + 80).
            if (target != null && channel.ticks >= channel.channelTicks) {
                // Removed before swapping, so the caster no longer counts as swapping while the
                // exchange runs.
                it.remove();
                swap(player, target);
            } else if (channel.ticks >= channel.channelTicks + LOAD_TIMEOUT) {
                // The target never turned up: reset the cooldown and drop the mark
                it.remove();
                // The press that started the channel is refunded by clearing its cooldown.
                AbilityCooldowns.clear(player, channel.ability);
                clear(player);
                player.displayClientMessage(Component.translatable(
                        "message.jalnovel.shadow_mark_gone").withStyle(ChatFormatting.RED), true);
            }
            // Otherwise the channel keeps waiting
        }
    }

    /**
     * The exchange. Both entities dismount and drop their passengers first, and either may cross a
     * dimension boundary: the server-level overload of {@code teleportTo} performs the dimension
     * hop in a single step. The target teleports first, then the caster.
     */
    private static void swap(ServerPlayer player, LivingEntity target) {
        // Levels and positions are captured before either teleport, since each teleport changes
        // them.
        ServerLevel playerLevel = player.serverLevel();
        ServerLevel targetLevel = (ServerLevel) target.level();
        Vec3 playerAt = player.position();
        Vec3 targetAt = target.position();

        // Dismounting and ejecting first means only the two entities themselves are moved.
        player.stopRiding();
        player.ejectPassengers();
        target.stopRiding();
        target.ejectPassengers();

        // A dimension hop may replace the target's entity, so it is re-resolved by UUID afterwards
        UUID targetId = target.getUUID();

        // No relative flags, so the coordinates are absolute; each entity keeps its own facing.
        target.teleportTo(playerLevel, playerAt.x, playerAt.y, playerAt.z, Set.of(),
                target.getYRot(), target.getXRot());
        // The caster moves to the target's position as captured before the target left it.
        player.teleportTo(targetLevel, targetAt.x, targetAt.y, targetAt.z, player.getYRot(), player.getXRot());
        // Falling before the swap must not carry over into fall damage at the new spot.
        player.fallDistance = 0f;

        // Looked up in the caster's former level, which is where the target was just sent.
        Entity moved = playerLevel.getEntity(targetId);
        if (moved instanceof LivingEntity living) {
            living.fallDistance = 0f;
            if (living instanceof Mob mob) {
                mob.getNavigation().stop(); // drop the path from before the swap
            }
            arrive(living);
        }
        arrive(player);
        // A vignette for each player taking part in the exchange
        PacketDistributor.sendToPlayer(player, new FxPacket(
                FxPacket.Kind.SHADOW_VIGNETTE, targetAt, 1.0f));
        if (moved instanceof ServerPlayer other) {
            PacketDistributor.sendToPlayer(other, new FxPacket(
                    FxPacket.Kind.SHADOW_VIGNETTE, playerAt, 1.0f));
            other.displayClientMessage(Component.translatable(
                    "message.jalnovel.shadow_swapped_victim")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        // If the moved entity cannot be found, the name comes from the entity held before the
        // swap.
        player.displayClientMessage(Component.translatable("message.jalnovel.shadow_swapped",
                        moved == null ? target.getDisplayName() : moved.getDisplayName())
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        // The mark is spent
        clear(player);
    }

    /** Arrival effects at {@code entity}'s position in its current level. */
    private static void arrive(LivingEntity entity) {
        // The cast holds because swaps only run from the server tick on server-side entities.
        ServerLevel level = (ServerLevel) entity.level();
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new FxPacket(
                FxPacket.Kind.SHADOW_REVEAL, entity.position(), entity.getBbHeight()));
        // Particles are centred at mid-height of the entity's bounding box.
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                30, 0.3, 0.5, 0.3, 0.05);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5f, 0.5f);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.5f, 1.2f);
    }

    // ===========================================================================================
    // Tracking and hygiene
    // ===========================================================================================

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SYNCED.remove(player.getUUID()); // a reconnect starts with empty client state: full sync
            track(player); // re-syncs the stored mark
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A channel cannot outlive its caster's session; the mark itself stays
        SYNCED.remove(event.getEntity().getUUID());
        // Only the channel ends at logout; the stored mark stays in the player's data for the next
        // login.
        CHANNELS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SYNCED.remove(player.getUUID()); // forces a resync in the new dimension
            track(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static maps outlive a single server run, so they are emptied when the server stops.
        CHANNELS.clear();
        SYNCED.clear();
    }
}
