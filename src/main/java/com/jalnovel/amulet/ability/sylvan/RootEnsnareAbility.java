/*
 * Roots a foe the player is looking at to the ground below it, but only after a chain of checks
 * passes: a harmable target within range, not tagged as a boss, not already held by roots,
 * standing no more than MAX_DROP blocks above found ground, and over a block in the root soil tag.
 * Each failed check shows a red action-bar message and returns false. On success it spawns a roots
 * entity anchored at the ground point, draws a particle line to the target, plays two sounds and
 * returns true.
 */
package com.jalnovel.amulet.ability.sylvan;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.RootsEntity;
import com.jalnovel.registry.ModTags;
import com.jalnovel.util.Aim;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Roots the looked-at foe to the soil beneath it for a while.
 */
public record RootEnsnareAbility(double range, int durationTicks, int cooldownTicks) implements ActiveAbility {

    /** Deepest drop, in blocks, from the target down to the ground that can hold it. */
    private static final int MAX_DROP = 10;

    @Override
    public Component description() {
        // Integer division turns ticks into whole seconds, so 70 ticks shows as 3; the range is
        // also truncated, so 7.9 shows as 7.
        return Component.translatable("tooltip.jalnovel.ability.root_ensnare",
                durationTicks / 20, (int) range);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        // Only entities that pass Frost.canHarm against this player can be picked.
        LivingEntity target = Aim.lookedAt(player, range, living -> Frost.canHarm(living, player));
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.jalnovel.root_no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Bosses (the c:bosses tag) are immune.
        if (target.getType().is(Tags.EntityTypes.BOSSES)) {
            player.displayClientMessage(Component.translatable("message.jalnovel.root_immune", target.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // One grip at a time: a target already held by roots is refused.
        if (RootsEntity.isHolding(level, target)) {
            player.displayClientMessage(Component.translatable("message.jalnovel.root_already", target.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        Double ground = Frost.groundY(level, target.getX(), target.getY(), target.getZ(), 1, MAX_DROP);
        // A null ground means none was found. The extra distance check also refuses ground found
        // too far down, e.g. a target at y 75 over ground at 64 drops 11 and is refused.
        if (ground == null || target.getY() - ground > MAX_DROP) {
            player.displayClientMessage(Component.translatable("message.jalnovel.root_no_ground", MAX_DROP)
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // There has to be root soil under the target.
        BlockState floor = level.getBlockState(
                BlockPos.containing(target.getX(), ground - 0.01, target.getZ()));
        if (!floor.is(ModTags.ROOT_SOIL)) {
            player.displayClientMessage(Component.translatable(
                            "message.jalnovel.root_bad_ground", floor.getBlock().getName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Anchor the roots on the ground straight below the target.
        level.addFreshEntity(new RootsEntity(level, target,
                new Vec3(target.getX(), ground, target.getZ()), durationTicks));
        // A short particle line from the player's eyes to the target's middle.
        Vec3 from = player.getEyePosition();
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
        // There is one particle per 0.7 blocks, rounded up. A 5-block line gives ceil(7.14) = 8
        // links. Starting at i = 1 skips the eye point and ends exactly on the target's middle.
        int links = (int) Math.ceil(from.distanceTo(to) / 0.7);
        for (int i = 1; i <= links; i++) {
            Vec3 at = from.lerp(to, (double) i / links);
            level.sendParticles(ParticleTypes.COMPOSTER,
                    at.x, at.y, at.z, 1, 0.03, 0.03, 0.03, 0);
        }
        Sounds.play(level, from, SoundEvents.BIG_DRIPLEAF_TILT_DOWN, 1f, 0.7f);
        Sounds.play(level, from, SoundEvents.AZALEA_LEAVES_PLACE, 1f, 0.6f);
        player.displayClientMessage(Component.translatable("message.jalnovel.root_ensnare", target.getDisplayName())
                .withStyle(ChatFormatting.GREEN), true);
        // True is returned only once the roots entity has been added to the level.
        return true;
    }
}
