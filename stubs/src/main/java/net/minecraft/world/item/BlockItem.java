// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BlockItem: plain, for running JalnoVel here.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }
    public Block getBlock() { return block; }
    @Override public String getDescriptionId() { return block.getDescriptionId(); }
    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }
    /** Puts the block where the context says, if its placement state fits, and spends one of the stack. */
    public InteractionResult place(BlockPlaceContext context) {
        // Unlike the game, no block entity data from the stack is applied and no block-place game
        // event is sent.
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(context);
        Level level = context.getLevel();
        if (state == null || !state.canSurvive(level, context.getClickedPos())) return InteractionResult.FAIL;
        if (!level.setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        block.setPlacedBy(level, context.getClickedPos(), state, player, context.getItemInHand());
        // Fixed volume and pitch; the game derives both from the sound type.
        level.playSound(player, context.getClickedPos(), state.getSoundType().getPlaceSound(), net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.8f);
        context.getItemInHand().consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
