/*
 * Runs a prison for sealed players. imprison creates a seal in SealVault, and one tick later
 * carryOff builds a room at the seal's grid cell, spawns its core and moves the prisoner in under
 * adventure mode. Each way out (open, cubeDestroyed, pardon, coreBroken or death) goes through
 * release, which marks the seal as releasing and records where to go. finish then removes the
 * seal, empties the room, restores the game mode and moves the player out. A tick check prunes
 * seals that never arrived, pulls wandering prisoners back and sends other players to spawn; event
 * handlers shield prisoners and resume pending releases at login.
 */
package com.jalnovel.seal;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.SealCoreEntity;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The prison itself: a sealed dimension with one small room per seal, and the ways by which
 * a sealed player stops being sealed.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class SealPrison {
    /**
     * Key of the prison dimension; every realm check in this class compares a level's dimension
     * against it.
     */
    public static final ResourceKey<Level> REALM = ResourceKey.create(Registries.DIMENSION,
            JalnoVel.id("sealed_realm"));
    /** The core's health is the captor's max health times this factor. */
    public static final float CORE_HEALTH_FACTOR = 4.0f;
    /** Delay before an escaped prisoner is moved out of the realm. */
    public static final int SHATTER_TICKS = 18;

    /** Why a seal ended; decides the message the player is shown. */
    public enum Reason { ESCAPED, OPENED, DESTROYED, DIED, PARDONED }

    /** A dimension and a position in it. */
    public record Place(ResourceKey<Level> dimension, Vec3 pos) {}

    /**
     * Distance between room corners along x and z. Because 512 is a multiple of 16 and corners sit
     * at offset 3, each 9-wide room spans local chunk coordinates 3..11 and so lies inside a
     * single chunk.
     */
    private static final int SPACING = 512;
    /** Rooms per row before the grid wraps. */
    private static final int ROW = 64;
    /**
     * Y of the room's floor layer; the walkable floor is one block higher, at 65.
     */
    private static final int FLOOR_Y = 64;
    /** A 9×7×9 chamber, hollow within. */
    private static final int WIDTH = 9;
    /**
     * Outer height including floor and roof, so the hollow inside is five blocks tall.
     */
    private static final int HEIGHT = 7;
    /**
     * The server tick handler does its work only once per this many ticks.
     */
    private static final int CHECK_TICKS = 10;
    /** Seals whose prisoner has not been carried in yet; the tick must not prune these. */
    private static final Set<UUID> CLOSING = new HashSet<>();

    /**
     * Counts server ticks for the CHECK_TICKS throttle; it is never reset.
     */
    private static int clock;

    private SealPrison() {}

    /**
     * Null when the prison dimension is not loaded; imprison, carryOff, finish and the tick
     * handler each check for that.
     */
    @Nullable
    public static ServerLevel realm(MinecraftServer server) {
        return server.getLevel(REALM);
    }

    /**
     * Needs both the realm dimension and a stored seal, so a player whose seal is releasing still
     * counts until finish removes the seal.
     */
    public static boolean isImprisoned(ServerPlayer player) {
        return player.level().dimension() == REALM
                && SealVault.get(player.server).ofPrisoner(player.getUUID()) != null;
    }

    // ---- Grid ----

    private static BlockPos corner(int cell) {
        // Cells fill a row of 64 along x, then step along z: cell 65 gives x = 1, z = 1, so its
        // corner is (515, 64, 515). floorMod and floorDiv keep negative cells on the grid as well.
        int x = Math.floorMod(cell, ROW);
        int z = Math.floorDiv(cell, ROW);
        // For cell 0 the corner is (3, 64, 3).
        return new BlockPos(x * SPACING + 3, FLOOR_Y, z * SPACING + 3);
    }

    /** Floor interior bounds (inset one block from the walls). */
    private static AABB room(int cell) {
        // For cell 0 this gives (4, 65, 4) to (11, 70, 11): above the floor, below the roof and
        // inside the walls.
        BlockPos c = corner(cell);
        return new AABB(c.getX() + 1, c.getY() + 1, c.getZ() + 1,
                c.getX() + WIDTH - 1, c.getY() + HEIGHT - 1, c.getZ() + WIDTH - 1);
    }

    /** Where the prisoner is placed in the room, south of the core. */
    private static Vec3 arrival(int cell) {
        // For cell 0 this is (7.5, 65, 9.5), the centre of the floor block two south of the core's
        // column.
        return Vec3.atLowerCornerOf(corner(cell)).add(4.5, 1.0, 6.5);
    }

    public static Vec3 coreAt(int cell) {
        // The core sits over the centre block: cell 0 gives (7.5, 65.55, 7.5).
        return Vec3.atLowerCornerOf(corner(cell)).add(WIDTH / 2.0, 1.55, WIDTH / 2.0);
    }

    // ---- Construction ----

    /**
     * Builds the prisoner's room: walls, floor and roof, end rods, a bed and a chest, and
     * spawns the seal's core in the middle.
     */
    private static void build(ServerLevel level, SealVault.Seal seal) {
        BlockPos c = corner(seal.cell);
        // Loads the one chunk holding the whole room, so the block writes below land in a loaded
        // chunk.
        level.getChunk(c.getX() >> 4, c.getZ() >> 4);
        // Clears whatever was left in the cell before building over it; the returned items are not
        // used here.
        empty(level, seal.cell);
        int last = WIDTH - 1;
        int roof = HEIGHT - 1;
        int mid = WIDTH / 2;

        BlockState wall = Blocks.PURPUR_BLOCK.defaultBlockState();
        BlockState endStone = Blocks.END_STONE_BRICKS.defaultBlockState();
        BlockState glass = Blocks.PURPLE_STAINED_GLASS.defaultBlockState();
        // Covers the full 9×7×9 box. Each position is a corner pillar, wall, floor or roof; the
        // rest is skipped so the inside stays air.
        for (int x = 0; x <= last; x++) {
            for (int y = 0; y <= roof; y++) {
                for (int z = 0; z <= last; z++) {
                    boolean bx = x == 0 || x == last;
                    boolean bz = z == 0 || z == last;
                    // True on the 3×3 centre columns, which only the floor and roof branches use.
                    boolean inCore = Math.abs(x - mid) <= 1 && Math.abs(z - mid) <= 1;
                    BlockState state;
                    if (bx && bz) {
                        state = Blocks.PURPUR_PILLAR.defaultBlockState();
                    } else if (bx || bz) {
                        // At mid-height (y = 3), the middle block of each of the four walls is
                        // crying obsidian.
                        state = y == roof / 2 && (x == mid || z == mid)
                                ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : wall;
                    } else if (y == 0) {
                        // The floor gets crying obsidian under the core, obsidian on the eight
                        // blocks around it and end stone bricks elsewhere.
                        state = x == mid && z == mid ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                                : inCore ? Blocks.OBSIDIAN.defaultBlockState() : endStone;
                    } else if (y == roof) {
                        // The 3×3 roof centre is glass, straight above the core.
                        state = inCore ? glass : wall;
                    } else {
                        continue; // hollow interior
                    }
                    level.setBlock(c.offset(x, y, z), state, Block.UPDATE_CLIENTS);
                }
            }
        }
        // End rods hanging from the ceiling.
        BlockState rod = Blocks.END_ROD.defaultBlockState()
                .setValue(EndRodBlock.FACING, Direction.DOWN);
        // Four rods at (2, 5, 2), (2, 5, 6), (6, 5, 2) and (6, 5, 6), one block under the roof,
        // pointing down.
        for (int x : new int[]{2, last - 2}) {
            for (int z : new int[]{2, last - 2}) {
                level.setBlock(c.offset(x, roof - 1, z), rod, Block.UPDATE_CLIENTS);
            }
        }
        // A bed in one corner.
        BlockState bed = Blocks.PURPLE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        // The foot goes one block south of the head, matching the north facing, so the two halves
        // form one bed against the north wall.
        level.setBlock(c.offset(1, 1, 2), bed.setValue(BedBlock.PART, BedPart.FOOT), Block.UPDATE_CLIENTS);
        level.setBlock(c.offset(1, 1, 1), bed.setValue(BedBlock.PART, BedPart.HEAD), Block.UPDATE_CLIENTS);
        // A chest in the opposite corner.
        level.setBlock(c.offset(last - 1, 1, 1),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH),
                Block.UPDATE_CLIENTS);

        // The core carries the seal id and stored health and is named after the captor; it is
        // spawned after the blocks so it stands on the finished floor.
        level.addFreshEntity(new SealCoreEntity(level, seal.id, coreAt(seal.cell), seal.coreHealth,
                Component.translatable("entity.jalnovel.seal_core.of", seal.captorName)));
    }

    /** Clears the room's blocks and non-player entities, returning the items found in it
     *  (dropped items and container contents). */
    private static List<ItemStack> empty(ServerLevel level, int cell) {
        // Used both when building and on release, so the cell is emptied either way.
        BlockPos c = corner(cell);
        level.getChunk(c.getX() >> 4, c.getZ() >> 4);
        List<ItemStack> loot = new ArrayList<>();
        // This box spans the full outer volume, walls included, wider than room().
        AABB room = new AABB(Vec3.atLowerCornerOf(c), Vec3.atLowerCornerOf(c.offset(WIDTH, HEIGHT, WIDTH)));
        // Players are excluded so a prisoner still inside is not discarded.
        for (Entity entity : level.getEntities((Entity) null, room, e -> !(e instanceof Player))) {
            if (entity instanceof ItemEntity item && !item.getItem().isEmpty()) {
                // The stack is copied before the entity is discarded.
                loot.add(item.getItem().copy());
            }
            entity.discard();
        }
        // Visits every block of the 9×7×9 volume, walls and roof included.
        for (BlockPos pos : BlockPos.betweenClosed(c, c.offset(WIDTH - 1, HEIGHT - 1, WIDTH - 1))) {
            if (level.getBlockState(pos).isAir()) {
                continue;
            }
            // Container contents are taken out slot by slot before the block is replaced with air,
            // so they end up in the returned list.
            if (level.getBlockEntity(pos) instanceof Container container) {
                for (int slot = 0; slot < container.getContainerSize(); slot++) {
                    ItemStack stack = container.removeItemNoUpdate(slot);
                    if (!stack.isEmpty()) {
                        loot.add(stack);
                    }
                }
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        return loot;
    }

    // ---- Seal lifecycle ----

    /**
     * Carries {@code target} into the prison and seals them there.
     * @return the seal id, or {@code null} if it could not be done
     */
    @Nullable
    public static UUID imprison(ServerPlayer captor, ServerPlayer target) {
        MinecraftServer server = target.server;
        SealVault vault = SealVault.get(server);
        // Fails when the realm is not loaded or the target already has a seal, so one player never
        // holds two seals.
        if (realm(server) == null || vault.ofPrisoner(target.getUUID()) != null) {
            return null;
        }
        SealVault.Seal seal = vault.create(target.getUUID(), target.getGameProfile().getName(),
                captor.getUUID(), captor.getGameProfile().getName(), captor.getMaxHealth() * CORE_HEALTH_FACTOR);
        seal.originDimension = target.level().dimension();
        // Origin is kept for pardon, which returns the prisoner here.
        seal.origin = target.position();
        seal.sight(captor);
        UUID id = seal.id;
        // The seal exists now; the prisoner is moved next tick.
        CLOSING.add(id);
        // The move is deferred one tick; carryOff looks the seal up again by id, since it may have
        // been released or removed in between.
        ServerScheduler.schedule(1, () -> carryOff(server, id));
        return id;
    }

    private static void carryOff(MinecraftServer server, UUID sealId) {
        // Removed first so every exit path below leaves CLOSING clean.
        CLOSING.remove(sealId);
        SealVault vault = SealVault.get(server);
        SealVault.Seal seal = vault.seal(sealId);
        ServerLevel realm = realm(server);
        if (seal == null) {
            return;
        }
        ServerPlayer prisoner = server.getPlayerList().getPlayer(seal.prisoner);
        // Offline, dead or already-releasing prisoners and a missing realm end the seal here
        // without building anything.
        if (realm == null || prisoner == null || !prisoner.isAlive() || seal.releasing) {
            vault.remove(seal);
            return;
        }
        // The room and core are built before the teleport so the prisoner arrives inside a closed
        // room.
        build(realm, seal);
        // Dismounting, ejecting passengers, waking and closing any open menu come before the
        // teleport so nothing is carried along or left open.
        prisoner.stopRiding();
        prisoner.ejectPassengers();
        if (prisoner.isSleeping()) {
            prisoner.stopSleepInBed(true, true);
        }
        prisoner.closeContainer();
        Vec3 at = arrival(seal.cell);
        // Yaw 180 faces north, toward the core two blocks ahead.
        prisoner.teleportTo(realm, at.x, at.y, at.z, 180f, 0f);
        prisoner.setDeltaMovement(Vec3.ZERO);
        prisoner.resetFallDistance();
        // Remember the game mode to restore on release.
        seal.previousMode = prisoner.gameMode.getGameModeForPlayer().getId();
        prisoner.setGameMode(GameType.ADVENTURE);
        // arrived is what finish and the tick handler check before treating the prisoner as
        // inside.
        seal.arrived = true;
        vault.setDirty();
        PacketDistributor.sendToPlayer(prisoner, new FxPacket(FxPacket.Kind.SEAL_VIGNETTE, at, 1f));
        Sounds.play(realm, at, SoundEvents.SHULKER_BOX_CLOSE, 1f, 0.5f);
        Sounds.play(realm, at, SoundEvents.IRON_DOOR_CLOSE, 1f, 0.5f);
        Sounds.play(realm, at, SoundEvents.BELL_RESONATE, 0.6f, 0.6f);
        prisoner.displayClientMessage(Component.translatable("message.jalnovel.sealed_in", seal.captorName)
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /** Records the current holder of the seal's cube. */
    public static boolean sighting(MinecraftServer server, UUID sealId, Entity holder) {
        // Returns false on a missing or releasing seal so callers can tell the seal is no longer
        // live.
        SealVault vault = SealVault.get(server);
        SealVault.Seal seal = vault.seal(sealId);
        if (seal == null || seal.releasing) {
            return false;
        }
        seal.sight(holder);
        vault.setDirty();
        return true;
    }

    /**
     * Null for a missing or releasing seal.
     */
    @Nullable
    public static String prisonerName(MinecraftServer server, UUID sealId) {
        SealVault.Seal seal = SealVault.get(server).seal(sealId);
        return seal == null || seal.releasing ? null : seal.prisonerName;
    }

    /** Releases the prisoner at the given place. */
    public static boolean open(MinecraftServer server, UUID sealId, ServerLevel level, Vec3 at) {
        // The releasing check, repeated in each entry point below, makes sure a seal is released
        // only once.
        SealVault.Seal seal = SealVault.get(server).seal(sealId);
        if (seal == null || seal.releasing) {
            return false;
        }
        release(server, seal, new Place(level.dimension(), at), Reason.OPENED);
        return true;
    }

    /** The cube was destroyed: the prisoner is released to their spawn. */
    public static void cubeDestroyed(MinecraftServer server, UUID sealId) {
        // Passing no place makes release set toSpawn.
        SealVault.Seal seal = SealVault.get(server).seal(sealId);
        if (seal == null || seal.releasing) {
            return;
        }
        release(server, seal, null, Reason.DESTROYED);
    }

    /** Releases the prisoner back where they were taken. */
    public static boolean pardon(ServerPlayer prisoner) {
        // Found by prisoner rather than seal id; the destination is the origin recorded in
        // imprison.
        SealVault.Seal seal = SealVault.get(prisoner.server).ofPrisoner(prisoner.getUUID());
        if (seal == null || seal.releasing) {
            return false;
        }
        release(prisoner.server, seal, new Place(seal.originDimension, seal.origin), Reason.PARDONED);
        return true;
    }

    /** The core was broken: the prisoner comes out where the cube is. */
    public static void coreBroken(MinecraftServer server, UUID sealId) {
        // The default destination is the cube's last recorded dimension and position.
        SealVault.Seal seal = SealVault.get(server).seal(sealId);
        if (seal == null || seal.releasing) {
            return;
        }
        ServerLevel cubeLevel = server.getLevel(seal.cubeDimension);
        Place where = new Place(seal.cubeDimension, seal.cubeAt);
        // A holder with the cube not dropped means a player carries it; the release moves next to
        // them only when that player is online and the cube is actually taken from them, otherwise
        // the recorded place stays.
        if (seal.cubeHolder != null && !seal.cubeDropped) {
            // Held by a player: take the cube from them and release next to them.
            ServerPlayer captor = server.getPlayerList().getPlayer(seal.cubeHolder);
            if (captor != null && SealCubeItem.take(captor, sealId)) {
                where = new Place(captor.level().dimension(), captor.position());
                captor.displayClientMessage(Component.translatable("message.jalnovel.seal_broke_out",
                        seal.prisonerName).withStyle(ChatFormatting.RED), false);
            }
        } else if (seal.cubeHolder != null && cubeLevel != null
                && cubeLevel.getEntity(seal.cubeHolder) instanceof ItemEntity item
                && sealId.equals(SealCubeItem.sealOf(item.getItem()))) {
            // The cube lies on the ground: release at it and remove it.
            where = new Place(cubeLevel.dimension(), item.position());
            item.discard();
        }
        // Escape waits SHATTER_TICKS, so the flash below plays while the prisoner is still in the
        // room.
        release(server, seal, where, Reason.ESCAPED);
        ServerPlayer prisoner = server.getPlayerList().getPlayer(seal.prisoner);
        if (prisoner != null) {
            PacketDistributor.sendToPlayer(prisoner, new FxPacket(FxPacket.Kind.SEAL_FLASH, prisoner.position(), 1f));
        }
    }

    /**
     * Records the outcome on the seal and marks it dirty, then schedules finish; it never moves
     * the player itself. A null place means release to spawn.
     */
    private static void release(MinecraftServer server, SealVault.Seal seal, @Nullable Place where,
            Reason reason) {
        seal.releasing = true;
        seal.toSpawn = where == null;
        if (where != null) {
            seal.releaseDimension = where.dimension();
            seal.releaseAt = where.pos();
        }
        // Stored as the enum's name; finish reads it back with Reason.valueOf.
        seal.reason = reason.name();
        SealVault.get(server).setDirty();
        UUID sealId = seal.id;
        if (server.getPlayerList().getPlayer(seal.prisoner) == null) {
            // onLogin schedules finish when this prisoner next logs in.
            return; // finished on their next login
        }
        // An escape waits SHATTER_TICKS; every other release finishes next tick.
        ServerScheduler.schedule(reason == Reason.ESCAPED ? SHATTER_TICKS : 1,
                () -> finish(server, sealId));
    }

    /**
     * Completes a release. The seal is removed only once the prisoner is online, so a release that
     * starts while they are offline is kept until login.
     */
    private static void finish(MinecraftServer server, UUID sealId) {
        SealVault vault = SealVault.get(server);
        SealVault.Seal seal = vault.seal(sealId);
        if (seal == null) {
            return;
        }
        ServerPlayer prisoner = server.getPlayerList().getPlayer(seal.prisoner);
        if (prisoner == null) {
            return; // handled at their next login
        }
        // Removed before the arrived check, so a seal whose prisoner never came in is still
        // dropped.
        vault.remove(seal);
        if (!seal.arrived) {
            return; // the prisoner was never carried in: nothing to undo
        }
        ServerLevel realm = realm(server);
        // Gathers dropped items and chest contents from the room so they go back to the player.
        List<ItemStack> kit = realm == null ? List.of() : empty(realm, seal.cell);
        GameType wasMode = GameType.byId(seal.previousMode);
        // The saved mode is restored only while the player is still in adventure, so a mode
        // changed during imprisonment is kept.
        if (prisoner.gameMode.getGameModeForPlayer() == GameType.ADVENTURE && wasMode != GameType.ADVENTURE) {
            prisoner.setGameMode(wasMode);
        }

        Place to = seal.toSpawn ? spawnOf(prisoner) : new Place(seal.releaseDimension, seal.releaseAt);
        ServerLevel level = server.getLevel(to.dimension());
        // If the target dimension is not loaded, the spawn place and the overworld level are used
        // instead.
        if (level == null) {
            to = spawnOf(prisoner);
            level = server.overworld();
        }
        // Spawn places are used as given; others are raised by settle so the player does not land
        // inside a block.
        Vec3 at = seal.toSpawn ? to.pos() : settle(level, to.pos(), prisoner);
        // A dead player (the DIED case) is not teleported or given the arrival effect, but the
        // items are still dropped at the chosen spot.
        if (prisoner.isAlive()) {
            prisoner.stopRiding();
            prisoner.teleportTo(level, at.x, at.y, at.z, prisoner.getYRot(), 0f);
            prisoner.setDeltaMovement(Vec3.ZERO);
            prisoner.resetFallDistance();
            arrive(level, at, prisoner.getBbHeight());
        }
        // Whatever was left in the room is dropped at their feet.
        for (ItemStack stack : kit) {
            // Items appear half a block above the spot and use the default pickup delay.
            ItemEntity item = new ItemEntity(level, at.x, at.y + 0.5, at.z, stack);
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
        // The switch covers every Reason; DIED yields null, so no message follows a death.
        String message = switch (Reason.valueOf(seal.reason)) {
            case ESCAPED -> "message.jalnovel.seal_escaped";
            case OPENED -> "message.jalnovel.seal_opened";
            case DESTROYED -> "message.jalnovel.seal_destroyed";
            case DIED -> null; // no message after death
            case PARDONED -> "message.jalnovel.seal_pardoned";
        };
        if (message != null) {
            prisoner.displayClientMessage(Component.translatable(message).withStyle(ChatFormatting.LIGHT_PURPLE),
                    false);
        }
    }

    /** Everyone close enough sees and hears them come back. */
    public static void arrive(ServerLevel level, Vec3 at, float height) {
        // Nearby players get the release effect, not only the released player.
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, 64,
                new FxPacket(FxPacket.Kind.SEAL_RELEASE, at, height));
        // Particles are centred at half the body height, spread over 0.3 blocks sideways and 0.3
        // of the height vertically: 24 end rod and 40 reverse portal particles.
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + height * 0.5, at.z, 24, 0.3, height * 0.3, 0.3,
                0.08);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + height * 0.5, at.z, 40, 0.3, height * 0.3,
                0.3, 0.06);
        // The five sounds together make up the release cue, played at the arrival point for
        // everyone nearby.
        Sounds.play(level, at, SoundEvents.SHULKER_BOX_OPEN, 1f, 0.6f);
        Sounds.play(level, at, SoundEvents.ENDER_CHEST_OPEN, 0.8f, 1.4f);
        Sounds.play(level, at, SoundEvents.AMETHYST_BLOCK_RESONATE, 1f, 1.2f);
        Sounds.play(level, at, SoundEvents.GLASS_BREAK, 0.6f, 1.4f);
        Sounds.play(level, at, SoundEvents.ENDERMAN_TELEPORT, 0.5f, 0.6f);
    }

    /** The player's respawn point if it is still valid, otherwise the surface above the
     *  overworld's shared spawn. */
    private static Place spawnOf(ServerPlayer player) {
        // Returns a place and never a level, so callers must look up the dimension themselves.
        MinecraftServer server = player.server;
        BlockPos pos = player.getRespawnPosition();
        ServerLevel level = pos == null ? null : server.getLevel(player.getRespawnDimension());
        if (pos != null && level != null) {
            // When the respawn block is missing the search result is discarded and the shared
            // spawn is used.
            DimensionTransition spot = player.findRespawnPositionAndUseSpawnBlock(true,
                    DimensionTransition.DO_NOTHING);
            if (!spot.missingRespawnBlock()) {
                return new Place(spot.newLevel().dimension(), spot.pos());
            }
        }
        ServerLevel overworld = server.overworld();
        BlockPos shared = overworld.getSharedSpawnPos();
        // Takes the top motion-blocking, non-leaf block plus one. Shared spawn (-20, 35) reads
        // chunk (-2, 2) at local (12, 3) and yields (-19.5, y, 35.5).
        int y = overworld.getChunk(shared.getX() >> 4, shared.getZ() >> 4)
                .getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, shared.getX() & 15, shared.getZ() & 15) + 1;
        return new Place(Level.OVERWORLD, new Vec3(shared.getX() + 0.5, y, shared.getZ() + 0.5));
    }

    /** Moves the spot up by up to eight blocks until the player fits there. */
    private static Vec3 settle(ServerLevel level, Vec3 at, ServerPlayer player) {
        // Tries nine heights, 0 to 8 blocks up, using the player's box for their current pose.
        for (int up = 0; up <= 8; up++) {
            Vec3 candidate = at.add(0, up, 0);
            if (level.noCollision(player.getDimensions(player.getPose()).makeBoundingBox(candidate))) {
                return candidate;
            }
        }
        // If no height fits, the original spot is returned unchanged.
        return at;
    }

    // ---- Ticking ----

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs on every tenth server tick.
        if (++clock % CHECK_TICKS != 0) {
            return;
        }
        MinecraftServer server = event.getServer();
        ServerLevel realm = realm(server);
        if (realm == null) {
            return;
        }
        SealVault vault = SealVault.get(server);
        // With no seals and nobody in the realm there is nothing to do.
        if (vault.seals().isEmpty() && realm.players().isEmpty()) {
            return;
        }
        // Drop seals whose prisoner was never carried in.
        for (SealVault.Seal seal : List.copyOf(vault.seals())) {
            // Seals still waiting in CLOSING are kept; any other unarrived seal is dropped.
            if (!seal.arrived && !CLOSING.contains(seal.id)) {
                vault.remove(seal);
            }
        }
        // Pull prisoners who left their room back into it.
        for (SealVault.Seal seal : vault.seals()) {
            // Releasing seals are skipped so a pending finish is not undone by pulling the player
            // back.
            if (!seal.arrived || seal.releasing) {
                continue;
            }
            ServerPlayer prisoner = server.getPlayerList().getPlayer(seal.prisoner);
            if (prisoner == null || !prisoner.isAlive()) {
                continue;
            }
            // The room box is widened by half a block: cell 0 accepts (3.5, 64.5, 3.5) to (11.5,
            // 70.5, 11.5). Anyone in another dimension or outside it is returned to the arrival
            // spot.
            if (prisoner.level() != realm || !room(seal.cell).inflate(0.5).contains(prisoner.position())) {
                Vec3 at = arrival(seal.cell);
                prisoner.stopRiding();
                prisoner.teleportTo(realm, at.x, at.y, at.z, 180f, 0f);
                prisoner.setDeltaMovement(Vec3.ZERO);
                prisoner.resetFallDistance();
                Sounds.play(realm, at, SoundEvents.SHULKER_BOX_CLOSE, 1f, 0.5f);
            }
        }
        // Anyone else in the realm (not creative, not spectating, not a prisoner) is sent to
        // their spawn.
        for (ServerPlayer stray : List.copyOf(realm.players())) {
            if (stray.isCreative() || stray.isSpectator() || !stray.isAlive()) {
                continue;
            }
            // Any player with a seal is left alone, including one whose release is still pending.
            if (vault.ofPrisoner(stray.getUUID()) != null) {
                continue;
            }
            Place to = spawnOf(stray);
            // Strays are skipped if their spawn dimension is not loaded; the next check retries
            // them.
            ServerLevel level = server.getLevel(to.dimension());
            if (level == null) {
                continue;
            }
            stray.teleportTo(level, to.pos().x, to.pos().y, to.pos().z, stray.getYRot(), 0f);
            stray.resetFallDistance();
            // Adventure mode is reset to the server default so a player who went through the
            // prison is not left in it.
            if (stray.gameMode.getGameModeForPlayer() == GameType.ADVENTURE) {
                stray.setGameMode(server.getDefaultGameType());
            }
            stray.displayClientMessage(Component.translatable("message.jalnovel.seal_stray")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    // ---- Shielding ----

    /** Imprisoned players take no damage, except from sources that bypass invulnerability. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        // Damage tagged to bypass invulnerability still reaches imprisoned players.
        if (event.getEntity() instanceof ServerPlayer player
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Cancelling the event stops all other damage to the prisoner.
            if (isImprisoned(player)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Lowest priority, so this runs after listeners with higher priority have seen the death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only players can hold seals.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        SealVault.Seal seal = SealVault.get(player.server).ofPrisoner(player.getUUID());
        if (seal != null && !seal.releasing) {
            // Dying ends the seal; the release goes to spawn.
            release(player.server, seal, null, Reason.DIED);
        }
    }

    /** Finish a release that was waiting for them to come back online. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled; releases not yet started stay untouched here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.server;
        SealVault.Seal seal = SealVault.get(server).ofPrisoner(player.getUUID());
        if (seal != null && seal.releasing) {
            UUID id = seal.id;
            // Waits ten ticks after login before finishing; finish looks the seal up again, so a
            // seal removed meanwhile is ignored.
            ServerScheduler.schedule(10, () -> finish(server, id));
        }
    }

    /** Explosions break no blocks in the realm. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Runs on the server side only; clearing the affected list leaves every realm block
        // standing.
        if (!event.getLevel().isClientSide && event.getLevel().dimension() == REALM) {
            event.getAffectedBlocks().clear();
        }
    }

    /**
     * CLOSING is static and would otherwise keep seal ids from a stopped server into the next one
     * started in the same process.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        CLOSING.clear();
    }
}
