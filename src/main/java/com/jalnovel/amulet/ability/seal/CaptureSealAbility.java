package com.jalnovel.amulet.ability.seal;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.amulet.ability.sovereign.AuraSight;
import com.jalnovel.entity.SealCaptureEntity;
import com.jalnovel.seal.SealPrison;
import com.jalnovel.util.Aim;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Capture Seal &mdash; sends a {@link SealCaptureEntity} after the mob or player being looked
 * at, to consign it to a {@link SealPrison}.
 */
public record CaptureSealAbility(double range, int cooldownTicks) implements ActiveAbility {
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.capture_seal", (int) range);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.serverLevel();
        // Mobs and players can be targeted.
        LivingEntity target = Aim.lookedAt(player, range,
                e -> e.isAlive() && (e instanceof Mob || e instanceof Player));
        // The Ender Dragon and entities that cannot be saved are immune.
        if (target == null || target instanceof EnderDragon || (!(target instanceof Player) && !target.getType().canSerialize())) {
            Component why = target == null
                    ? Component.translatable("message.jalnovel.capture_no_target")
                    : Component.translatable("message.jalnovel.capture_immune", target.getDisplayName());
            // The chain sound plays only when there was a target; a miss is refused silently.
            return refuse(player, why, target != null);
        }
        // canHarmPlayer applies the server's PvP and team rules, so a protected player is refused
        // before any power check.
        if (target instanceof Player other && !player.canHarmPlayer(other)) {
            return refuse(player, Component.translatable("message.jalnovel.capture_protected",
                    target.getDisplayName()), true);
        }
        // Players can only be captured when the prison realm exists.
        if (target instanceof Player && SealPrison.realm(player.server) == null) {
            return refuse(player, Component.translatable("message.jalnovel.capture_no_realm"), true);
        }
        // A target stronger than the caster cannot be captured.
        float theirs = AuraSight.power(target);
        float yours = AuraSight.power(player);
        if (theirs > yours) {
            return refuse(player, Component.translatable("message.jalnovel.capture_too_strong",
                    target.getDisplayName(), Math.round(theirs), Math.round(yours)), true);
        }
        // Only one capture at a time per target.
        if (SealCaptureEntity.isTaking(level, target)) {
            return refuse(player, Component.translatable("message.jalnovel.capture_already",
                    target.getDisplayName()), false);
        }
        // The stack's item is cast to AmuletItem, so this ability must only be held by amulet
        // items.
        level.addFreshEntity(new SealCaptureEntity(level, player, target,
                ((AmuletItem) stack.getItem()).originOf(stack, this)));
        player.displayClientMessage(Component.translatable("message.jalnovel.capture_closing",
                target.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** Tells the player why the cast failed, optionally with a chain-break sound. */
    private static boolean refuse(ServerPlayer player, Component why, boolean rattle) {
        player.displayClientMessage(why.copy().withStyle(ChatFormatting.RED), true);
        if (rattle) player.playNotifySound(SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0F, 0.6F);
        return false;
    }
}
