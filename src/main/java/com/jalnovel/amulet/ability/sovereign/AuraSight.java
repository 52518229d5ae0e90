package com.jalnovel.amulet.ability.sovereign;

import com.jalnovel.amulet.Amulets;
import com.jalnovel.network.AuraSyncPacket;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The sovereign's eye. Toggled by {@link AuraSightAbility}; while on, the level
 * looks at every living entity near the viewer and ships back a read-out -- the
 * target's id and its power score -- computed from gear, vitality and status
 * effects the client cannot see. The eye closes when the amulet is no longer found.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class AuraSight {
    /** Re-read the room this often (half a second). */
    private static final int SYNC_TICKS = 10;
    /** Cap the packet; a raid must not be allowed to build an unbounded one. */
    private static final int MAX_AURAS = 96;

    /** Aura rank thresholds; rank names run E..SSS. */
    private static final float[] RANK_THRESHOLDS = {25f, 50f, 90f, 150f, 250f, 400f, 650f};
    /**
     * There is one more name than thresholds because rank counts thresholds passed, 0..7.
     */
    private static final String[] RANK_NAMES = {"E", "D", "C", "B", "A", "S", "SS", "SSS"};

    /**
     * Viewer UUID to that viewer's range. Entries leave on toggle-off, logout, a vanished player
     * or server stop.
     */
    private static final Map<UUID, Double> VIEWERS = new HashMap<>();
    /**
     * Only advances while someone is watching, because the isEmpty check short-circuits the
     * increment.
     */
    private static int clock;

    private AuraSight() {
    }

    /** Toggle the eye for this player. Returns the new state. */
    public static boolean toggle(ServerPlayer player, double range) {
        // A non-null previous value means the eye was on, so this call turns it off and tells the
        // client.
        if (VIEWERS.remove(player.getUUID()) != null) {
            PacketDistributor.sendToPlayer(player, AuraSyncPacket.off());
            return false;
        }
        VIEWERS.put(player.getUUID(), range);
        sync(player, range); // first frame lands this tick, not SYNC_TICKS from now
        return true;
    }

    /** The aura rank (0..7) for a scalar power score. */
    public static int rank(float power) {
        int r = 0;
        // Reaching a threshold exactly counts, so power 100 passes 25, 50 and 90 for rank 3 ("B").
        while (r < RANK_THRESHOLDS.length && power >= RANK_THRESHOLDS[r]) {
            r++;
        }
        return r;
    }

    public static String rankName(int rank) {
        // Out-of-range ranks clamp to "E" or "SSS".
        return RANK_NAMES[Math.max(0, Math.min(rank, RANK_NAMES.length - 1))];
    }

    /** The power score needed to reach a given rank. Rank 0 is the floor. */
    public static float rankThreshold(int rank) {
        if (rank <= 0) {
            return 0f;
        }
        // Reaching rank r needs RANK_THRESHOLDS[r - 1], so rankThreshold(4) is 150. Ranks above 7
        // return 650.
        return RANK_THRESHOLDS[Math.min(rank, RANK_THRESHOLDS.length) - 1];
    }

    /**
     * The power of a being, in roughly "how hard is this to kill" units: vitality,
     * plating, attack, beneficial effects, enchanted gear and worn amulets.
     */
    public static float power(LivingEntity target) {
        float score = 0f;

        // Current health weighs less than maximum, so a wounded being drops, but never below 0.6
        // of its max health plus the other terms.
        score += target.getMaxHealth() * 0.6f;
        score += target.getHealth() * 0.4f;
        score += target.getAbsorptionAmount();

        AttributeInstance toughness = target.getAttribute(Attributes.ARMOR_TOUGHNESS);
        score += target.getArmorValue() + (toughness == null ? 0f : (float) toughness.getValue() * 0.5f);

        AttributeInstance attack = target.getAttribute(Attributes.ATTACK_DAMAGE);
        score += attack == null ? 0f : (float) attack.getValue() * 1.5f;

        for (MobEffectInstance effect : target.getActiveEffects()) {
            if (effect.getEffect().value().isBeneficial()) {
                // Amplifier 0 is level I, so Strength II adds 8.
                score += 4f * (effect.getAmplifier() + 1);
            }
        }

        // Enchantment levels on every equipment slot, hands included.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack worn = target.getItemBySlot(slot);
            if (worn.isEmpty()) {
                continue;
            }
            for (Object2IntMap.Entry<Holder<Enchantment>> enchantment : worn.getEnchantments().entrySet()) {
                score += 0.8f * enchantment.getIntValue();
            }
        }

        // Worn amulets count for players.
        if (target instanceof Player) {
            // Each equipped amulet adds 6.
            score += Amulets.equipped(target).size() * 6f;
        }

        return score;
    }

    private static void sync(ServerPlayer player, double range) {
        // Squared distances avoid square roots. The inflated box is a cube, and the filter trims
        // it to a sphere.
        double rangeSquared = range * range;
        List<LivingEntity> near = player.serverLevel()
                .getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(range),
                        other -> other.isAlive() && !other.isSpectator()
                                && other.distanceToSqr(player) <= rangeSquared);

        // Nearest first, so the cap never drops the targets that matter.
        near.sort(Comparator.comparingDouble(other -> other.distanceToSqr(player)));
        int count = Math.min(near.size(), MAX_AURAS);

        int[] ids = new int[count];
        float[] powers = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = near.get(i).getId();
            powers[i] = power(near.get(i));
        }
        // ids and powers are parallel: index i of both describes the same entity.
        PacketDistributor.sendToPlayer(player, new AuraSyncPacket(true, ids, powers));
    }

    private static boolean hasSight(ServerPlayer player) {
        return Amulets.find(player, AuraSightAbility.class) != null;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Syncs every 10th tick counted since someone started watching.
        if (VIEWERS.isEmpty() || ++clock % SYNC_TICKS != 0) {
            return;
        }

        MinecraftServer server = event.getServer();
        // Copy: toggling off removes entries mid-iteration.
        for (Map.Entry<UUID, Double> watcher : List.copyOf(VIEWERS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(watcher.getKey());
            if (player == null) {
                // The player is no longer on the server list; drop the entry without sending
                // anything.
                VIEWERS.remove(watcher.getKey());
                continue;
            }
            if (!hasSight(player)) {
                // The amulet came off. The eye goes with it.
                toggle(player, watcher.getValue());
                continue;
            }
            sync(player, watcher.getValue());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        VIEWERS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        VIEWERS.clear();
    }
}
