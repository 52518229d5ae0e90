/*
 * Binds a targeted living being by spawning a ChainBindEntity for durationTicks. The target is
 * whatever Aim.lookedAt finds within range among candidates that pass Frost.canHarm. Checks then
 * run in order: no target, Ender Dragon, higher aura power, already bound. Each failed check shows
 * a red message and returns false. On success it draws a particle trail, plays a cast sound and
 * reports the binding.
 */
package com.jalnovel.amulet.ability.sovereign;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.ChainBindEntity;
import com.jalnovel.util.Aim;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Chain-Binding. Binds the looked-at being with a {@link ChainBindEntity} for a
 * while. Refused for the Ender Dragon, for any being whose aura power is higher
 * than the binder's, and for a being that is already bound.
 */
public record ChainBindingAbility(double range, int durationTicks, int cooldownTicks)
        implements ActiveAbility {

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.chain_binding",
                durationTicks / 20, (int) range);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        LivingEntity target = Aim.lookedAt(player, range,
                candidate -> Frost.canHarm(candidate, player));
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.jalnovel.chain_no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The dragon is refused before the power comparison, whatever its score.
        if (target instanceof EnderDragon) {
            player.displayClientMessage(Component.translatable("message.jalnovel.chain_immune", target.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            player.playNotifySound(SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
            return false;
        }
        float theirs = AuraSight.power(target);
        float yours = AuraSight.power(player);
        // Ties bind, because only a strictly higher score refuses. The message rounds both scores,
        // so 150.2 against 149.6 is refused while showing 150 and 150.
        if (theirs > yours) {
            player.displayClientMessage(Component.translatable("message.jalnovel.chain_too_strong",
                    target.getDisplayName(), Math.round(theirs), Math.round(yours))
                    .withStyle(ChatFormatting.RED), true);
            player.playNotifySound(SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
            return false;
        }
        // This check runs after the power test, so a stronger target is reported as too strong
        // even if it is already bound. This refusal plays no chain-break sound.
        if (ChainBindEntity.isBinding(level, target)) {
            player.displayClientMessage(Component.translatable("message.jalnovel.chain_already", target.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        level.addFreshEntity(new ChainBindEntity(level, target, durationTicks));

        // A particle line from the player's eye to the middle of the target.
        Vec3 hand = player.getEyePosition();
        // Aims at half the bounding-box height, the target's middle, rather than its feet.
        Vec3 mark = target.position().add(0, target.getBbHeight() * 0.5, 0);
        // Uses the same spacing as the seal trail: one WITCH particle per 0.6 blocks, rounded up,
        // from just past the eye to the mark. A distance of 3 blocks gives 5 particles.
        int steps = (int) Math.ceil(hand.distanceTo(mark) / 0.6);
        for (int i = 1; i <= steps; i++) {
            Vec3 at = hand.lerp(mark, i / (double) steps);
            level.sendParticles(ParticleTypes.WITCH, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0);
        }
        Sounds.play(level, hand, SoundEvents.ILLUSIONER_CAST_SPELL, 1.0f, 0.7f);

        player.displayClientMessage(Component.translatable("message.jalnovel.chain_binding",
                target.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }
}
