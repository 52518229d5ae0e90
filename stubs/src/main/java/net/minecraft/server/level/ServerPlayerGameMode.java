// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayerGameMode: plain, for running JalnoVel here.
// The player's game mode, and what a player's click does to blocks and items.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.DEFAULT_MODE;
    private boolean isDestroyingBlock;
    private BlockPos destroyPos = BlockPos.ZERO;
    private int gameTicks, destroyProgressStart;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        return true;
    }
    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }
    /** A held left click goes on: once the block's breaking progress is full, the click is let go as finished (STOP). */
    public void tick() {
        gameTicks++;
        if (isDestroyingBlock && progress(destroyPos) >= 1f) handleBlockBreakAction(destroyPos, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, Direction.UP, 0, 0);
    }
    private float progress(BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        return state.isAir() ? 0f : state.getDestroyProgress(player, player.level(), pos) * (gameTicks - destroyProgressStart + 1);
    }
    /** The player's left click on a block starts (START), is let go (ABORT) or finishes (STOP), posting LeftClickBlock first:
     *  a start breaks at once in creative or when one hit is enough; a finish breaks it when the progress got to 0.7. */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
        PlayerInteractEvent.LeftClickBlock.Action kind = switch (action) {
            case START_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.START;
            case STOP_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.STOP;
            case ABORT_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.ABORT;
        };
        if (EventHooks.onLeftClickBlock(player, pos, face, kind).isCanceled()) {
            if (action != ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) isDestroyingBlock = false;
            return;
        }
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (isCreative()) { destroyBlock(pos); return; }
                if (player.blockActionRestricted(player.level(), pos, gameModeForPlayer)) return;
                destroyProgressStart = gameTicks;
                if (progress(pos) >= 1f) { isDestroyingBlock = false; destroyBlock(pos); }
                else { isDestroyingBlock = !player.level().getBlockState(pos).isAir(); destroyPos = pos.immutable(); }
            }
            case STOP_DESTROY_BLOCK -> {
                if (pos.equals(destroyPos) && isDestroyingBlock && progress(pos) >= 0.7f) { isDestroyingBlock = false; destroyBlock(pos); }
            }
            case ABORT_DESTROY_BLOCK -> isDestroyingBlock = false;
        }
    }

    /** Breaks the block as the player would (BreakEvent, playerWillDestroy, removal, drops unless creative). */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.blockActionRestricted(level, pos, gameModeForPlayer)) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        destroyed.getBlock().destroy(level, pos, destroyed);
        if (!isCreative()) {
            ItemStack tool = player.getMainHandItem();
            destroyed.getBlock().playerDestroy(level, player, pos, destroyed, be, tool.copy());
        }
        return true;
    }
    /** Right click with an item: the item's use, its result put back in the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        InteractionResult cancelled = EventHooks.onItemRightClick(player, hand);
        if (cancelled != null) return cancelled;
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack || result.getResult().consumesAction()) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }
    /** Right click on a block: the block with the item, then without it, then the item on the block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean skipBlock = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            ItemInteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }
}
