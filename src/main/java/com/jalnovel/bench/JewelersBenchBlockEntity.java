/*
 * Runs a timed crafting bench with a seven-slot inventory. On each server tick it finds the
 * matching bench recipe again if the contents changed, advances progress toward that recipe's
 * craft time, then takes one item from each input slot and fills the output slot, with sounds and
 * particles along the way. Any inventory change marks the recipe dirty. Changes to the chain or
 * output slot also push a block update, so clients mirror only those two stacks for rendering. The
 * menu reads and writes progress and max progress through a ContainerData view. Items and progress
 * are saved to NBT, while max progress is rebuilt on the next active tick.
 */
package com.jalnovel.bench;

import com.jalnovel.registry.ModBlockEntities;
import com.jalnovel.registry.ModRecipes;
import com.jalnovel.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import org.jetbrains.annotations.Nullable;

public class JewelersBenchBlockEntity extends BlockEntity implements MenuProvider {
    /** Slot 0: the amulet chain being worked on. Slots 1-5: cross inserts (center, up, down, left,
     *  right). Slot 6: output. */
    public static final int CHAIN_SLOT = 0;
    public static final int FIRST_CROSS_SLOT = 1;
    public static final int CROSS_SLOT_COUNT = 5;
    public static final int OUTPUT_SLOT = 6;
    public static final int SLOT_COUNT = 7;
    /**
     * Effects fire whenever progress is a multiple of 7; with the default 100-tick craft that is
     * at 7, 14, …, 98, so 14 times per craft.
     */
    private static final int TINK_INTERVAL = 7;

    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            // Any slot change, including the extractions in craft, forces the next tick to search
            // for a recipe again.
            recipeDirty = true;
            // Only the chain and output stacks are in the update tag, so only their slots trigger
            // a client sync, and only on the server.
            if ((slot == CHAIN_SLOT || slot == OUTPUT_SLOT) && level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        @Override public boolean isItemValid(int slot, ItemStack stack) {
            // The chain slot accepts only items tagged as amulet chains, the cross slots accept
            // anything, and the output slot refuses every stack offered through this check.
            return slot == CHAIN_SLOT ? stack.is(ModTags.AMULET_CHAINS)
                    : slot != OUTPUT_SLOT;
        }
    };

    /** Adapter exposing the inventory as a recipe container. */
    private final RecipeWrapper recipeContainer = new RecipeWrapper(items);

    private int progress;
    /**
     * Zero while idle, otherwise the current recipe's craft time; it is not saved, so after
     * loading it stays zero until the first active tick.
     */
    private int maxProgress;
    /** The recipe currently matching the contents; null when nothing valid. Resolved lazily. */
    @Nullable private JewelersBenchRecipe recipe;
    /**
     * Starts true so the first tick after placement or loading resolves a recipe.
     */
    private boolean recipeDirty = true;

    // Client-only mirror for rendering
    private ItemStack clientChain = ItemStack.EMPTY;
    /**
     * Filled only by handleUpdateTag; the server-side inventory is never synced to the client
     * directly.
     */
    private ItemStack clientOutput = ItemStack.EMPTY;

    public JewelersBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.JEWELERS_BENCH.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, JewelersBenchBlockEntity be) {
        // The cast assumes this ticker is registered for the server side only.
        be.tick((ServerLevel) level, pos);
    }

    private void tick(ServerLevel level, BlockPos pos) {
        // The recipe lookup runs only after a change, not on every tick.
        if (recipeDirty) {
            JewelersBenchRecipe found = level.getRecipeManager()
                    .getRecipeFor(ModRecipes.JEWELERS_BENCH_TYPE.get(), recipeContainer, level)
                    .map(RecipeHolder::value).orElse(null);
            // Identity comparison: switching to a different recipe, or to none, restarts progress,
            // but resolving from null keeps it, so progress loaded from disk survives the first
            // lookup.
            if (recipe != null && found != recipe) progress = 0; // input changed → restart the job
            recipe = found;
            recipeDirty = false;
        }

        // An occupied output stalls the bench until a player removes the finished item.
        if (recipe == null || !items.getStackInSlot(OUTPUT_SLOT).isEmpty()) {
            // Idle — no matching recipe or the output is occupied, so progress resets
            if (progress != 0 || maxProgress != 0) { progress = 0; maxProgress = 0; setChanged(); }
            return;
        }

        maxProgress = recipe.craftTime();
        progress++;

        // The modulo is checked before completion, so a tick that finishes the craft can also play
        // the tink effects.
        if (progress % TINK_INTERVAL == 0) tinkEffects(level, pos);

        // Uses >= so a craft time of 0 or 1 finishes on the first active tick.
        if (progress >= maxProgress) {
            craft(level, pos, recipe);
            progress = 0;
        }
        setChanged();
    }

    private void craft(ServerLevel level, BlockPos pos, JewelersBenchRecipe recipe) {
        // Assembles before extracting because the recipe reads the same container the loop below
        // empties.
        ItemStack result = recipe.assemble(recipeContainer, level.registryAccess());
        // Consume one item from each input slot (empty slots yield nothing)
        for (int slot = 0; slot < OUTPUT_SLOT; slot++) {
            // Extracting from an empty slot returns nothing and leaves it unchanged, so slots the
            // recipe leaves empty are safe to include.
            items.extractItem(slot, 1, false);
        }
        // A filled output makes the next tick idle and, through onContentsChanged, sends the new
        // stack to clients.
        items.setStackInSlot(OUTPUT_SLOT, result);

        Vec3 at = onStand(pos);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 1.2f);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.2f, 1.0f);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 16, 0.2, 0.2, 0.2, 0.06);
        level.sendParticles(ParticleTypes.WAX_OFF, at.x, at.y, at.z, 10, 0.25, 0.2, 0.25, 0.5);
    }

    /** The small tinking sound + sparks fired every TINK_INTERVAL ticks while crafting. */
    private void tinkEffects(ServerLevel level, BlockPos pos) {
        RandomSource rng = level.getRandom();
        // One chance in three plays the hit sound; the pitch falls between 1.2 and 1.8.
        SoundEvent sound = rng.nextInt(3) == 0 ? SoundEvents.AMETHYST_BLOCK_HIT : SoundEvents.AMETHYST_BLOCK_STEP;
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.7f, 1.2f + rng.nextFloat() * 0.6f);
        Vec3 at = onStand(pos);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 3, 0.12, 0.15, 0.12, 0.08);
        // The enchant particles appear on about half of the tinks, half a block above the sparks.
        if (rng.nextInt(2) == 0) {
            level.sendParticles(ParticleTypes.ENCHANT, at.x, at.y + 0.5, at.z, 4, 0.3, 0.3, 0.3, 0.4);
        }
    }

    private Vec3 onStand(BlockPos pos) {
        return JewelersBenchBlock.modelPoint(getBlockState(), pos, 8, 19, 8.75);
    }

    /** Drop every held item onto the ground. */
    public void dropContents(Level level, BlockPos pos) {
        // Includes the output slot; empty stacks drop nothing.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), items.getStackInSlot(slot));
        }
    }

    // ---- Persistence + sync ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", items.serializeNBT(registries));
        // The recipe and max progress are not stored; both are rebuilt from the loaded items.
        tag.putInt("progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("items"));
        progress = tag.getInt("progress");
        // Forces a recipe lookup against the restored items on the next tick.
        recipeDirty = true;
    }

    /** Renderer helper — what to show on the stand. */
    public ItemStack displayedAmulet() {
        // Clients have no real inventory contents, so the renderer reads the mirrors there and the
        // live slots on the server.
        return level != null && level.isClientSide ? clientOutput : items.getStackInSlot(OUTPUT_SLOT);
    }

    public ItemStack displayedChain() {
        return level != null && level.isClientSide ? clientChain : items.getStackInSlot(CHAIN_SLOT);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Count is reduced to one because only the item's look matters to the stand; saveOptional
        // lets an empty slot round-trip as EMPTY.
        tag.put("chain", items.getStackInSlot(CHAIN_SLOT).copyWithCount(1).saveOptional(registries));
        tag.put("output", items.getStackInSlot(OUTPUT_SLOT).saveOptional(registries));
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing key yields an empty compound, which parses to EMPTY.
        clientChain = ItemStack.parseOptional(registries, tag.getCompound("chain"));
        clientOutput = ItemStack.parseOptional(registries, tag.getCompound("output"));
    }

    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the getUpdateTag contents, so chunk loads and block updates feed the
        // same handler.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                                       HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    // ---- Menu ----

    @Override public Component getDisplayName() {
        return Component.translatable("container.jalnovel.jewelers_bench");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The menu gets the live handler and data view, so slot moves in the menu act directly on
        // this block entity.
        return new JewelersBenchMenu(id, inv, items, data,
                ContainerLevelAccess.create(level, worldPosition));
    }

    /** Craft progress synced to the menu. */
    private final ContainerData data = new ContainerData() {
        // Index 0 is progress and every other index maps to max progress.
        @Override public int get(int index) { return index == 0 ? progress : maxProgress; }
        @Override public void set(int index, int value) {
            if (index == 0) progress = value; else maxProgress = value;
        }
        @Override public int getCount() { return 2; }
    };
}
