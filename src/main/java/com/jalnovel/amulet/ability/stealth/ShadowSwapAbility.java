package com.jalnovel.amulet.ability.stealth;

import com.jalnovel.amulet.AbilityOrigin;
import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.util.Aim;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.Tags;

/**
 * Mark-and-swap. Pressing while looking at a living entity other than the current mark marks it
 * (bosses cannot be marked). Pressing otherwise starts a channel through {@link ShadowMarks}; after
 * {@code channelTicks} the caster and the marked target exchange places.
 */
public record ShadowSwapAbility(

        double markRange,

        int channelTicks,

        int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        // The range is truncated for the tooltip, so 24.5 shows as 24.
        return Component.translatable("tooltip.jalnovel.ability.shadow_swap", (int) markRange);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        if (ShadowMarks.isSwapping(player)) {
            // Already channeling: the press does nothing
            return false;
        }

        ShadowMarks.Mark mark = ShadowMarks.get(player);
        // Only living entities within markRange count as looked at.
        LivingEntity looked = Aim.lookedAt(player, markRange, LivingEntity::isAlive);
        // Looking at the entity that is already marked counts as nothing new and starts the
        // channel instead of re-marking.
        if (looked == null || (mark != null && looked.getUUID().equals(mark.target()))) {
            // Nothing new in sight: start channeling the swap to the current mark, if there is one
            if (mark == null) {
                player.displayClientMessage(Component.translatable(
                        "message.jalnovel.shadow_no_mark").withStyle(ChatFormatting.RED), true);
                return false;
            }
            // The item is cast to AmuletItem; without an origin for this ability the swap does not
            // start.
            AbilityOrigin origin = ((AmuletItem) amulet.getItem()).originOf(amulet, this);
            // True only when beginSwap actually started a channel.
            return origin != null && ShadowMarks.beginSwap(player, mark, channelTicks, origin);
        }

        if (looked.getType().is(Tags.EntityTypes.BOSSES)) {
            // Bosses cannot be marked
            player.displayClientMessage(Component.translatable(
                    "message.jalnovel.shadow_mark_immune", looked.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Mark the looked-at entity; the particles are shown to the caster only
        ShadowMarks.set(player, looked);
        player.serverLevel().sendParticles(player, ParticleTypes.REVERSE_PORTAL,
                true, looked.getX(), looked.getY() + looked.getBbHeight() * 0.5, looked.getZ(),
                30, looked.getBbWidth() * 0.5, looked.getBbHeight() * 0.4,
                looked.getBbWidth() * 0.5, 0.02);
        player.playNotifySound(SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.6f, 1.4f);
        player.displayClientMessage(Component.translatable(
                "message.jalnovel.shadow_marked", looked.getDisplayName())
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        return false; // marked the target; the channel starts on a later press
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack amulet) {
        // Runs on every 20th tick of the wearer, so the stored mark's position is refreshed about
        // once per second.
        if (wearer instanceof ServerPlayer player && wearer.tickCount % 20 == 0) {
            ShadowMarks.track(player);
        }
    }
}
