/*
 * Holds the obelisk's four item slots, the choice picked for each niche and the game time at which
 * a rite began, and runs the rite on the server. A menu button reaches begin, which checks the
 * fusion, the output slot, the player's levels and the sky, then charges the levels and stamps
 * riteStart. serverTick measures the rite's age from that stamp, calls birth once the age reaches
 * ObeliskRite.BIRTH and resets everything at ObeliskRite.END. Each state change goes through
 * setChanged and sync, so clients receive the slot contents and riteStart through getUpdateTag and
 * keep them in clientItems.
 */
package com.jalnovel.obelisk;

import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.amulet.Fusion;
import com.jalnovel.client.ObeliskRiteClient;
import com.jalnovel.registry.ModBlockEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The obelisk's block entity: three input niches plus an output slot, the
 * choice picked for each niche, and the game time at which the rite began.
 */
public class RunicObeliskBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * OUTPUT_SLOT also works as the niche count: slots 0 to 2 are niches, so every loop bounded by
     * i < OUTPUT_SLOT covers the inputs only.
     */
    public static final int OUTPUT_SLOT = 3;
    public static final int SLOT_COUNT = 4;

    /**
     * The same handler backs the menu slots and the saved NBT, so every change made through the
     * menu or by the rite passes through onContentsChanged.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            // Only niches carry a choice, so only they are re-picked; the output slot just saves
            // and syncs.
            if (slot < OUTPUT_SLOT) {
                repick(slot);
            }
            // Runs on every change, including the ones made by birth and dropInputs, so clients
            // see niches empty and the Paragon appear at once.
            setChanged();
            sync();
        }

        // Nothing passes this check for the output slot; the Paragon gets there only through
        // setStackInSlot in birth, which ItemStackHandler does not check against isItemValid.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only amulets fit the niches, and only while no rite is underway.
            return slot < OUTPUT_SLOT
                    && stack.getItem() instanceof AmuletItem
                    && !riteUnderway();
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1; // one amulet per slot
        }
    };

    /** Choice picked for each niche (-1 = empty niche). */
    private final int[] picks = {-1, -1, -1};

    /** Game time when the rite began; -1 when dormant. */
    private long riteStart = -1L;

    /** The player who began the rite. */
    @Nullable
    private UUID ritualist;

    /** Slot contents as last synced to the client. */
    private final ItemStack[] clientItems = {
        ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
    };

    /**
     * get and set read and write the picks array in place, so the menu's data slots always show
     * the live picks with no copying; indexes 0 to 2 map straight onto the three niches.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return picks[index];
        }

        @Override
        public void set(int index, int value) {
            picks[index] = value;
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public RunicObeliskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RUNIC_OBELISK.get(), pos, state);
    }

    // ------------------------------------------------------------------
    // The rite

    public boolean riteUnderway() {
        // -1 is the dormant marker, and any value from 0 up is a start time.
        return riteStart >= 0;
    }

    /** Ticks since the rite began, including the partial tick; -1 when dormant. */
    public float riteAge(float partialTick) {
        // Example: a rite stamped at game time 1000, read at game time 1010 with a partial tick of
        // 0.5, has an age of 10.5; the result is -1 while dormant or before a level is attached.
        return riteStart < 0 || level == null
                ? -1f
                : level.getGameTime() - riteStart + partialTick;
    }

    /** The stack shown for a slot: the synced copy on the client, the live
     *  stack on the server. */
    public ItemStack displayed(int slot) {
        // On the client, items is not synced by this class, so the copies filled in by
        // handleUpdateTag are the ones to show.
        return level != null && level.isClientSide ? clientItems[slot] : items.getStackInSlot(slot);
    }

    // ------------------------------------------------------------------
    // Inputs

    private List<ItemStack> inputs() {
        // The list holds the live stacks, not copies, in niche order 0, 1, 2.
        List<ItemStack> inputs = new ArrayList<>();
        for (int i = 0; i < OUTPUT_SLOT; i++) {
            inputs.add(items.getStackInSlot(i));
        }
        return inputs;
    }

    /** Resets a niche's pick when its contents change; a prior choice is kept
     *  while it is still in range. */
    private void repick(int slot) {
        ItemStack stack = items.getStackInSlot(slot);
        if (stack.getItem() instanceof AmuletItem amulet) {
            // Example: a pick of 2 is kept when the new amulet offers 3 choices, but is reset to 0
            // when it offers only 2; an empty niche or a non-amulet gets -1.
            if (picks[slot] < 0 || picks[slot] >= amulet.fusionChoices(stack).size()) {
                picks[slot] = 0;
            }
        } else {
            picks[slot] = -1;
        }
    }

    /** Sets a niche's choice if no rite is underway and the choice exists. */
    public void pick(int slot, int choice) {
        ItemStack stack = items.getStackInSlot(slot);
        // Out-of-range or locked requests are dropped silently; this does not call sync, because
        // the new pick reaches open menus through their data slots.
        if (riteUnderway() || !(stack.getItem() instanceof AmuletItem amulet)
                || choice < 0 || choice >= amulet.fusionChoices(stack).size()) {
            return;
        }
        picks[slot] = choice;
        setChanged();
    }

    // ------------------------------------------------------------------
    // Beginning (server)

    /** Starts the rite if the fusion is valid, the output is free, the levels
     *  can be paid and the sky is clear; otherwise tells the player why not. */
    public void begin(ServerPlayer player) {
        if (riteUnderway() || level == null) {
            return;
        }
        // The cost is worked out even when there is a problem, because the refusal message is
        // formatted with it.
        Fusion.Problem problem = Fusion.problem(inputs(), picks);
        int cost = Fusion.cost(inputs(), picks).total();
        // The first failing check wins, in this order: fusion problem, occupied output, too few
        // levels (skipped with instabuild), blocked sky.
        String refusal = problem != null ? problem.key
                : !items.getStackInSlot(OUTPUT_SLOT).isEmpty() ? "gui.jalnovel.obelisk.take_paragon"
                : !player.getAbilities().instabuild && player.experienceLevel < cost ? "gui.jalnovel.obelisk.levels"
                : !ObeliskRite.skyClear(level, worldPosition) ? "gui.jalnovel.obelisk.blocked"
                : null;
        if (refusal != null) {
            // The true flag shows the message above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable(refusal, cost).withStyle(ChatFormatting.RED), true);
            return;
        }
        // Levels are taken only after every check has passed, so a refused rite costs nothing.
        if (!player.getAbilities().instabuild) {
            player.giveExperienceLevels(-cost);
        }
        // Once riteStart is set, riteUnderway is true, which locks the niches through isItemValid
        // and pick and closes open menus through stillValid.
        riteStart = level.getGameTime();
        ritualist = player.getUUID();
        RunicObeliskBlock.setLit(level, worldPosition, true);
        setChanged();
        sync();
    }

    // ------------------------------------------------------------------
    // The tick

    public static void serverTick(Level level, BlockPos pos, BlockState state, RunicObeliskBlockEntity obelisk) {
        if (!obelisk.riteUnderway()) {
            return;
        }
        long age = level.getGameTime() - obelisk.riteStart;
        // Both paths in birth empty niche 0, so this condition holds on only one tick of each
        // rite. Example: with riteStart at 1000, birth runs at game time 1450 and the rite ends at
        // 1540.
        if (age >= ObeliskRite.BIRTH && !obelisk.items.getStackInSlot(0).isEmpty()) {
            obelisk.birth((ServerLevel) level);
        }
        // Clearing riteStart and syncing lets clients stop the rite's visuals; the block is unlit
        // again.
        if (age >= ObeliskRite.END) {
            obelisk.riteStart = -1L;
            obelisk.ritualist = null;
            RunicObeliskBlock.setLit(level, pos, false);
            obelisk.setChanged();
            obelisk.sync();
        }
    }

    /** Client tick; the rite's visuals are driven by {@link ObeliskRiteClient}. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, RunicObeliskBlockEntity obelisk) {
        ClientSide.run(() -> () -> ObeliskRiteClient.tick(obelisk));
    }

    /** Replaces the inputs with the fused Paragon and tells the ritualist. */
    private void birth(ServerLevel level) {
        List<ItemStack> inputs = inputs();
        // The fusion is checked again at birth rather than relying on the check in begin; a
        // problem and an empty fuse result both lead to the drop path.
        ItemStack paragon = Fusion.problem(inputs, picks) == null
                ? Fusion.fuse(inputs, picks, level.random)
                : ItemStack.EMPTY;
        // A fusion that cannot be completed drops its inputs instead of deleting them.
        if (paragon.isEmpty()) {
            dropInputs(level, worldPosition);
            return;
        }
        // Each setStackInSlot fires onContentsChanged, so the picks drop to -1 and clients are
        // synced before the Paragon is placed.
        for (int i = 0; i < OUTPUT_SLOT; i++) {
            items.setStackInSlot(i, ItemStack.EMPTY);
        }
        items.setStackInSlot(OUTPUT_SLOT, paragon);
        // The ritualist is null after a reload of an old save, and getPlayerByUUID finds no one
        // when that player is not in this level; in both cases no message is sent.
        Player player = ritualist == null ? null : level.getPlayerByUUID(ritualist);
        if (player != null) {
            player.displayClientMessage(
                    Component.translatable("message.jalnovel.paragon_born").withStyle(ChatFormatting.LIGHT_PURPLE),
                    false);
        }
    }

    private void dropInputs(Level level, BlockPos pos) {
        for (int i = 0; i < OUTPUT_SLOT; i++) {
            // Each stack drops one block above the obelisk's centre and its slot is then emptied,
            // so the same stack cannot drop twice.
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    items.getStackInSlot(i));
            items.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    /**
     * Called when the obelisk is destroyed: a running rite collapses with
     * particles and sounds, and every slot's contents are dropped.
     */
    public void broken(Level level, BlockPos pos) {
        // Collapse effects play only for a running rite and only on the server, where
        // sendParticles reaches the watching clients.
        if (riteUnderway() && level instanceof ServerLevel server) {
            double x = pos.getX() + 0.5, y = pos.getY() + 1.5, z = pos.getZ() + 0.5;
            server.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 80, 0.5, 1.2, 0.5, 0.15);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 30, 0.4, 1.0, 0.4, 0.05);
            Sounds.play(server, pos.getCenter(),
                    SoundEvents.BEACON_DEACTIVATE, 2.0F, 0.5F);
            Sounds.play(server, pos.getCenter(),
                    SoundEvents.GLASS_BREAK, 1.5F, 0.6F);
            Sounds.play(server, pos.getCenter(),
                    SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1.5F, 0.6F);
        }
        riteStart = -1L;
        // Unlike dropInputs, this loop also drops the output slot, so an uncollected Paragon is
        // not lost with the block.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    items.getStackInSlot(slot));
        }
    }

    // ------------------------------------------------------------------
    // NBT + sync

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", items.serializeNBT(registries));
        tag.putIntArray("picks", picks);
        // riteStart is saved as a game time, so after a reload the rite continues at the age
        // implied by the current game time.
        tag.putLong("riteStart", riteStart);
        if (ritualist != null) {
            tag.putUUID("ritualist", ritualist);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("items"));
        // A missing or short picks array fills the rest with -1; a save with no picks tag gives an
        // empty array and so three empty niches.
        int[] saved = tag.getIntArray("picks");
        for (int i = 0; i < picks.length; i++) {
            picks[i] = i < saved.length ? saved[i] : -1;
        }
        // A missing riteStart leaves the obelisk dormant.
        riteStart = tag.contains("riteStart") ? tag.getLong("riteStart") : -1L;
        ritualist = tag.hasUUID("ritualist") ? tag.getUUID("ritualist") : null;
    }

    private void sync() {
        if (level != null && !level.isClientSide) {
            // Asks the server to resend this block to watching clients; that resend carries
            // getUpdatePacket's data.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only slot contents and riteStart travel in the update tag; picks reach the client
        // through the menu's data slots instead.
        CompoundTag tag = new CompoundTag();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // saveOptional writes empty stacks too, so a cleared slot also clears on the client.
            tag.put("item" + slot, items.getStackInSlot(slot).saveOptional(registries));
        }
        tag.putLong("riteStart", riteStart);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Parsed stacks go into clientItems, not into the client's handler, and displayed
            // reads them from there.
            clientItems[slot] = ItemStack.parseOptional(registries, tag.getCompound("item" + slot));
        }
        riteStart = tag.getLong("riteStart");
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's tag comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection,
                             ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        // Packets and chunk-load tags both end in handleUpdateTag, so clients read the same fields
        // either way.
        handleUpdateTag(packet.getTag(), registries);
    }

    /** Render bounds: widened and raised while a rite is underway, otherwise
     *  the obelisk's own column. */
    public AABB renderBounds() {
        // Example: during a rite the block's box widens by 8 on each horizontal side, 17 blocks
        // across, and reaches 21 blocks up from the base; at rest it is one block wide and four
        // tall.
        return riteUnderway()
                ? new AABB(worldPosition).inflate(8, 0, 8).expandTowards(0, 20, 0)
                : new AABB(Vec3.atLowerCornerOf(worldPosition),
                        Vec3.atLowerCornerOf(worldPosition.offset(1, 4, 1)));
    }

    // ------------------------------------------------------------------
    // Menu

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.jalnovel.runic_obelisk");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The server's menu gets the live handler, the picks view and this block entity, so its
        // clicks act on the real obelisk.
        return new RunicObeliskMenu(containerId, playerInventory, items, data,
                ContainerLevelAccess.create(level, worldPosition), this);
    }
}
