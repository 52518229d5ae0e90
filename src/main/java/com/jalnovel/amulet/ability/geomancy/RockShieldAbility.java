/*
 * Casts a protective shell around the player. The cast is refused if a shell already exists.
 * Otherwise it scans a cube around the player for exposed stone and gives up to 24 sampled blocks
 * and a damage capacity to a new RockShellEntity. It then layers immediate and scheduled crumbling
 * sounds. findRocks does the scan and uses isRock to decide what counts as stone.
 */
package com.jalnovel.amulet.ability.geomancy;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.RockShellEntity;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Rock Shield: encases the player in a {@link RockShellEntity} built from nearby stone.
 */
public record RockShieldAbility(float healthMultiplier, int durationTicks, int cooldownTicks) implements ActiveAbility {

    /**
     * A radius of 8 makes a 17×17×17 scan: 4913 positions, each with up to six neighbour lookups.
     */
    private static final int SEARCH_RADIUS = 8;
    private static final int MAX_ROCKS = 24;

    @Override
    public Component description() {
        // Integer division gives whole seconds, so 100 ticks shows 5 and 30 ticks shows 1.
        return Component.translatable("tooltip.jalnovel.ability.rock_shield", durationTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        if (RockShellEntity.of(player) != null) {
            player.displayClientMessage(Component.translatable("message.jalnovel.rock_shield_up")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        ServerLevel level = player.serverLevel();
        // If no exposed stone is near, the empty list is still passed to the shell.
        List<RockShellEntity.Source> rocks = findRocks(level, player.blockPosition(), level.random);
        // Capacity scales with max health, so 20 health and a multiplier of 1.5 give 30. The
        // message below truncates it with an int cast.
        float capacity = player.getMaxHealth() * healthMultiplier;
        level.addFreshEntity(new RockShellEntity(level, player, rocks, capacity, durationTicks));

        Vec3 at = player.position();
        Sounds.play(level, at, SoundEvents.DEEPSLATE_BREAK, 1.0f, 0.5f);
        // Four gravel sounds are queued at delays of 2, 6, 10 and 14 ticks, with pitch rising from
        // 0.6 to 0.9. Each lambda reads player.position() when it runs, so the sound follows the
        // player.
        for (int i = 0; i < 4; i++) {
            final int piece = i;
            float pitch = 0.6f + piece * 0.1f;
            ServerScheduler.schedule(2 + i * 4,
                    () -> Sounds.play(level, player.position(), SoundEvents.GRAVEL_BREAK, 0.9f, pitch));
        }
        // Settling thud as the ring snaps shut.
        ServerScheduler.schedule((int) RockShellEntity.formsAt(RockShellEntity.PIECES - 1) + 1,
                () -> Sounds.play(level, player.position(), SoundEvents.ANVIL_LAND, 0.4f, 0.5f));

        player.displayClientMessage(Component.translatable("message.jalnovel.rock_shield", (int) capacity)
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Reservoir-samples up to {@link #MAX_ROCKS} stone blocks that touch air.
     */
    private static List<RockShellEntity.Source> findRocks(ServerLevel level, BlockPos center, RandomSource random) {
        // Reservoir sampling: the first 24 exposed rocks fill the list in scan order. After that,
        // the k-th one replaces a random slot with chance 24/k, so every exposed rock is equally
        // likely to be kept. With 48 exposed rocks, the last one gets in half the time.
        List<RockShellEntity.Source> picked = new ArrayList<>();
        int seen = 0;
        // betweenClosed reuses one mutable position, so kept positions are copied with
        // immutable(). This neighbour cursor is reused for the six face checks in the same way.
        BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS),
                center.offset(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (!isRock(state)) {
                continue;
            }
            // Only an air neighbour counts as exposed, so stone bordered only by water or solid
            // blocks is skipped.
            boolean exposed = false;
            for (Direction side : Direction.values()) {
                if (level.getBlockState(neighbour.setWithOffset(pos, side)).isAir()) {
                    exposed = true;
                    break;
                }
            }
            if (!exposed) {
                continue;
            }
            seen++;
            if (picked.size() < MAX_ROCKS) {
                picked.add(new RockShellEntity.Source(pos.immutable(), state));
            } else if (random.nextInt(seen) < MAX_ROCKS) {
                picked.set(random.nextInt(MAX_ROCKS), new RockShellEntity.Source(pos.immutable(), state));
            }
        }
        return picked;
    }

    /**
     * Stone-like blocks, excluding ores.
     */
    private static boolean isRock(BlockState state) {
        // Ores are checked first, so an ore that also carries a stone tag is still rejected.
        if (state.is(Tags.Blocks.ORES)) {
            return false;
        }
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(Tags.Blocks.STONES) || state.is(Tags.Blocks.COBBLESTONES)
                || state.is(Tags.Blocks.SANDSTONE_BLOCKS) || state.is(Tags.Blocks.END_STONES)
                || state.is(Tags.Blocks.GRAVELS);
    }
}
