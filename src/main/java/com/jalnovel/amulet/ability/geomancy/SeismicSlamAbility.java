/*
 * Slams the ground beneath the player. It finds the floor height in a small band around the feet
 * and spawns a SeismicWaveEntity there with the ability's radius and damage. It then adds an arm
 * swing, dust, an explosion particle and layered sounds. If no floor is in reach, it fails with a
 * red message.
 */
package com.jalnovel.amulet.ability.geomancy;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.SeismicWaveEntity;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public record SeismicSlamAbility(float radius, float damage, int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.seismic_slam", (int) radius);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        // The search starts one block above the feet block and goes down to three below. A player
        // standing at y 64.0 on a full block gets 64.0. A player more than about three blocks
        // above the floor gets null.
        Double ground = Frost.groundY(level, player.getX(), player.getY(), player.getZ(), 1, 3);
        if (ground == null) {
            player.displayClientMessage(Component.translatable("message.jalnovel.seismic_no_ground")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        Vec3 center = new Vec3(player.getX(), ground, player.getZ());
        level.addFreshEntity(new SeismicWaveEntity(level, player, center, radius, damage));

        player.swing(InteractionHand.MAIN_HAND, true);
        // center.y is the top of the floor's collision shape, so sampling half a block lower hits
        // the block that forms it. The air check skips the dust when that sample is empty.
        BlockState floor = level.getBlockState(BlockPos.containing(center.x, center.y - 0.5, center.z));
        if (!floor.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                    center.x, center.y + 0.1, center.z, 50, 0.8, 0.1, 0.8, 0.25);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.3, center.z, 1, 0.0, 0.0, 0.0, 0.0);
        Sounds.play(level, center, SoundEvents.GENERIC_EXPLODE.value(), 0.9f, 0.55f);
        Sounds.play(level, center, SoundEvents.DEEPSLATE_BREAK, 1.4f, 0.5f);
        Sounds.play(level, center, SoundEvents.ANVIL_LAND, 0.5f, 0.5f);
        player.displayClientMessage(Component.translatable("message.jalnovel.seismic_slam")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

}
