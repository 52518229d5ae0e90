/*
 * Registers the three mod blocks in one deferred block register, building each inside a supplier
 * so the block object is made only when the register runs.
 */
package com.jalnovel.registry;

import com.jalnovel.bench.JewelersBenchBlock;
import com.jalnovel.obelisk.RunicObeliskBlock;
import com.jalnovel.seal.SealBarrierBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private ModBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("jalnovel");

    /**
     * strength(2.5f) sets hardness and blast resistance both to 2.5, and noOcclusion stops this
     * block from hiding the faces of its neighbours.
     */
    public static final DeferredBlock<JewelersBenchBlock> JEWELERS_BENCH = BLOCKS.register("jewelers_bench",
            () -> new JewelersBenchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * Hardness 50 with resistance 1200 makes it slow to mine and it drops only with the correct
     * tool; the light function gives level 13 while LIT is true and 0 otherwise.
     */
    public static final DeferredBlock<RunicObeliskBlock> RUNIC_OBELISK = BLOCKS.register("runic_obelisk",
            () -> new RunicObeliskBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(50.0f, 1200.0f)
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .lightLevel(state -> state.getValue(RunicObeliskBlock.LIT) ? 13 : 0)
                    .noOcclusion()));

    /**
     * Hardness -1 makes it unbreakable by mining and resistance 3,600,000 holds against
     * explosions; it drops nothing, pistons cannot push it and mobs never spawn on it, and
     * although forced to count as solid it never suffocates entities or blocks view.
     */
    public static final DeferredBlock<SealBarrierBlock> SEAL_BARRIER = BLOCKS.register("seal_barrier",
            () -> new SealBarrierBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(-1.0f, 3_600_000.0f)
                    .sound(SoundType.AMETHYST)
                    .noLootTable()
                    .noOcclusion()
                    .forceSolidOn()
                    .pushReaction(PushReaction.BLOCK)
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)
                    .noTerrainParticles()));
}
