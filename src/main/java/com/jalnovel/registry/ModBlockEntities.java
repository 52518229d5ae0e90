/*
 * Declares the block entity types for three blocks in one deferred register, each tied to a
 * constructor reference and to the single block it may attach to. Each supplier reads a block
 * holder from ModBlocks, so it works only because blocks are registered before block entity types.
 */
package com.jalnovel.registry;

import com.jalnovel.bench.JewelersBenchBlockEntity;
import com.jalnovel.obelisk.RunicObeliskBlockEntity;
import com.jalnovel.seal.SealBarrierBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private ModBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "jalnovel");

    /**
     * Builder.of accepts only the jewelers bench block as a valid host; passing null to build
     * means no data fixer type is attached to this type's saved data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JewelersBenchBlockEntity>> JEWELERS_BENCH =
            BLOCK_ENTITY_TYPES.register("jewelers_bench",
                    () -> BlockEntityType.Builder.of(JewelersBenchBlockEntity::new, (Block) ModBlocks.JEWELERS_BENCH.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RunicObeliskBlockEntity>> RUNIC_OBELISK =
            BLOCK_ENTITY_TYPES.register("runic_obelisk",
                    () -> BlockEntityType.Builder.of(RunicObeliskBlockEntity::new, (Block) ModBlocks.RUNIC_OBELISK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SealBarrierBlockEntity>> SEAL_BARRIER =
            BLOCK_ENTITY_TYPES.register("seal_barrier",
                    () -> BlockEntityType.Builder.of(SealBarrierBlockEntity::new, (Block) ModBlocks.SEAL_BARRIER.get()).build(null));
}
