/*
 * Cancels a player's death while the cooldown allows it, leaves them at 1 health and plays back
 * their recorded position trail as a rewind. The tick hook keeps feeding TimeTrail except during a
 * rewind, so the trail read on death comes from before any rewind began. The cooldown's ready time
 * is stored in per-player data as a game-time tick.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.amulet.ability.chrono.Rewinds;
import com.jalnovel.amulet.ability.chrono.TimeTrail;
import com.jalnovel.registry.ModCriteria;
import com.jalnovel.util.PlayerData;
import com.jalnovel.util.Sounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Defies death once per cooldown: the killing blow is cancelled, the wearer drops to half a
 * heart, and the recorded trail of recent positions is played back as a rewind.
 */
public record BorrowedTimeEffect(int rewindTicks, int cooldownTicks) implements AmuletEffect {
    private static final String READY_KEY = "borrowed_time_ready_at";
    private static final float MIN_HEALTH = 6.0F;
    private static final int MIN_TRAIL_TICKS = 10;

    @Override
    public Component description() {
        // Integer division truncates to whole seconds and minutes, so 1800 cooldown ticks display
        // as 1.
        return Component.translatable("tooltip.jalnovel.effect.borrowed_time",
                rewindTicks / 20, cooldownTicks / 1200);
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        if (wearer instanceof ServerPlayer player && !Rewinds.isRewinding(player)) TimeTrail.record(player);
    }

    @Override
    public void onWearerDeath(LivingDeathEvent event, LivingEntity wearer, ItemStack stack) {
        if (event.isCanceled() || !(wearer instanceof ServerPlayer player) || Rewinds.isRewinding(player)) return;
        // Damage that bypasses invulnerability cannot be cheated.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        CompoundTag data = PlayerData.get(player);
        // Overworld game time keeps the ready time comparable in whichever dimension the player
        // dies. A missing key reads as 0, so the first use is ready.
        long now = player.server.overworld().getGameTime();
        boolean charged = !AbilityCooldowns.disabled(player); // no cooldown when ability cooldowns are disabled
        if (charged && data.getLong(READY_KEY) > now) return;
        List<TimeTrail.Snapshot> path = TimeTrail.path(player, rewindTicks);
        // This returns before the death is cancelled or the cooldown is written, so a short trail
        // lets the death go ahead without spending a charge.
        if (path.size() < MIN_TRAIL_TICKS) return; // trail too short to rewind along
        event.setCanceled(true);
        player.setHealth(1.0F);
        // With cooldowns disabled nothing is stored, so the effect can trigger on every qualifying
        // death.
        if (charged) data.putLong(READY_KEY, now + cooldownTicks);
        Rewinds.start(player, path, MIN_HEALTH);
        Sounds.play(player.level(), player.position(), SoundEvents.TOTEM_USE, 0.6F, 1.4F);
        player.displayClientMessage(Component.translatable("message.jalnovel.borrowed_time")
                .withStyle(ChatFormatting.GOLD), true);
        ModCriteria.FEAT.trigger(player, "borrowed_time");
    }
}
