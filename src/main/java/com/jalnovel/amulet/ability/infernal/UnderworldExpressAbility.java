package com.jalnovel.amulet.ability.infernal;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.UnderworldHandEntity;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Underworld Express</b>: underworld hands seize the nearest monsters in range, one after another.
 *
 * <p>Only monsters whose max health does not exceed the player's own max health plus absorption are
 * taken. Boss-tagged enemies and those already seized are passed by.</p>
 */
public record UnderworldExpressAbility(
        double radius,
        int maxVictims,
        int cooldownTicks
) implements ActiveAbility {

    /** Ticks between successive hands rising. */
    private static final int STAGGER_TICKS = 14;
    /** How far down to search for ground under a mob. */
    private static final int MAX_DROP = 24;
    /** Extra range a victim may move away before its hand rises. */
    private static final double ESCAPE_MARGIN = 8.0;

    @Override
    public Component description() {
        // The radius is truncated for display, so 7.5 shows as 7.
        return Component.translatable("tooltip.jalnovel.ability.underworld_express",
                maxVictims, (int) radius);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();

        // Claimants must be monsters you can actually harm, within the bell's reach.
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius),
                m -> m instanceof Enemy
                        && m.distanceToSqr(player) <= radius * radius
                        && Frost.canHarm(m, player)
                        && !m.getType().is(Tags.EntityTypes.BOSSES)
                        && !UnderworldHandEntity.isSeized(m));
        if (mobs.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "message.jalnovel.underworld_none", (int) radius).withStyle(ChatFormatting.RED), true);
            // Nothing is spawned and no sound is played on this path or the one below.
            return false;
        }

        // Your own worth: max health plus absorption.
        float worth = player.getMaxHealth() + player.getAbsorptionAmount();

        // Only those your worth covers, nearest first, and only where there is ground to stand a hand on.
        List<Mob> victims = mobs.stream()
                .filter(m -> m.getMaxHealth() <= worth)
                .sorted((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)))
                .filter(m -> ground(level, m) != null)
                .limit(maxVictims)
                .toList();
        if (victims.isEmpty()) {
            // Distinguish "nothing here" from "everything here is too strong".
            boolean someWeak = mobs.stream().anyMatch(m -> m.getMaxHealth() <= worth);
            player.displayClientMessage(Component.translatable(
                    someWeak ? "message.jalnovel.underworld_none" : "message.jalnovel.underworld_too_strong",
                    (int) radius).withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The knell: two bell tolls, the second lower and quieter.
        Sounds.play(level, origin, SoundEvents.BELL_BLOCK, 2.0f, 0.50f);
        ServerScheduler.schedule(10, () -> Sounds.play(level, origin, SoundEvents.BELL_BLOCK, 1.6f, 0.47f));
        Sounds.play(level, origin, SoundEvents.BELL_RESONATE, 1.0f, 0.6f);
        Sounds.play(level, origin, SoundEvents.SOUL_ESCAPE.value(), 1.5f, 0.5f);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FxPacket(FxPacket.Kind.KNELL, origin, (float) radius));

        // Screen effect for the caster alone.
        PacketDistributor.sendToPlayer(player, new FxPacket(FxPacket.Kind.HELL_VIGNETTE, origin, 1.0f));

        // A victim that got further than the radius plus a margin before its turn escapes.
        double reachSqr = (radius + ESCAPE_MARGIN) * (radius + ESCAPE_MARGIN);
        for (int i = 0; i < victims.size(); i++) {
            Mob victim = victims.get(i);
            // Hands rise at 4, 18, 32 ticks and so on. Each check below repeats because the mob
            // may have died, changed level, been seized by another hand or walked off in the
            // meantime.
            ServerScheduler.schedule(4 + i * STAGGER_TICKS, () -> {
                if (!victim.isAlive() || victim.level() != level) return;
                if (UnderworldHandEntity.isSeized(victim)) return;
                if (victim.distanceToSqr(origin) > reachSqr) return; // got away
                // Re-sample the column now: the mob has walked since activation.
                Double h = ground(level, victim);
                if (h == null) return;
                Vec3 floor = new Vec3(victim.getX(), h, victim.getZ());
                // The hand stands at the mob's current x and z, on the freshly sampled ground
                // height.
                level.addFreshEntity(new UnderworldHandEntity(level, victim, floor, player));
            });
        }

        player.displayClientMessage(Component.translatable(
                "message.jalnovel.underworld_express", victims.size()).withStyle(ChatFormatting.DARK_RED), true);
        return true;
    }

    /**
     * The ground height under this mob, or {@code null} if there is no ground within reach.
     */
    @Nullable
    private static Double ground(ServerLevel level, Mob mob) {
        // A null here means no ground; every caller skips the mob then.
        return Frost.groundY(level, mob.getX(), mob.getY(), mob.getZ(), 1, MAX_DROP);
    }
}
