// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel: the client's view of a server level
// (blocks read through; entities and block entities as client copies kept in step), particles and local sounds recorded.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.minecraft.world.entity.player.Player;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientLevel extends Level {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientLevel");
    private final Minecraft minecraft;
    private final Level source;
    private final TickRateManager tickRateManager = new TickRateManager();
    /** The server entities the local player tracks through their copies here, by id (StopTracking is posted when they go). */
    private final java.util.Map<Integer, Entity> tracked = new java.util.HashMap<>();

    public ClientLevel(Minecraft minecraft, Level source) {
        super(source.dimension(), source.registryAccess(), source.dimensionTypeRegistration(), true);
        this.minecraft = minecraft;
        this.source = source;
        setGameTime(source.getGameTime());
        setDayTime(source.getDayTime());
    }
    /** The server level this one mirrors. */
    public Level source() { return source; }
    public TickRateManager tickRateManager() { return tickRateManager; }
    @Override public RecipeManager getRecipeManager() { return source.getRecipeManager(); }

    // Blocks are those the server has (the chunk data the client received); block entities are the client's own (see sync).
    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public FluidState getFluidState(BlockPos pos) { return source.getFluidState(pos); }
    @Override public boolean canSeeSky(BlockPos pos) { return source.canSeeSky(pos); }
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return source.getBrightness(layer, pos); }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) if (!e.isRemoved()) out.add(e);
        return out;
    }
    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entitiesById.get(id);
        if (entity == null) return;
        if (!entity.isRemoved()) entity.remove(reason);
        forgetEntity(entity);
        entitiesById.remove(id);
    }

    /** One client tick: what the server changed arrives first (as packets are handled before the tick, so a new copy's
     *  first tick is this one), entities and block entities tick, then take the server's state again. */
    public void tick() {
        setGameTime(source.getGameTime());
        setDayTime(source.getDayTime());
        setRaining(source.isRaining());
        sync();
        for (Entity entity : entities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            try {
                if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
                if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
                entity.tick();
                if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            } catch (RuntimeException e) {
                LOGGER.error("Ticking client entity {}", entity, e);
            }
        }
        tickBlockEntities();
        sync();
    }

    /** Brings the client copies in step with the server level's entities and block entities. */
    public void sync() {
        syncBlockEntities();
        Set<Integer> seen = new HashSet<>();
        for (Entity server : source.entities()) {
            if (server.isRemoved()) continue;
            seen.add(server.getId());
            Entity copy = entitiesById.get(server.getId());
            if (copy != null && copy.isRemoved()) continue; // removed here first; forgotten when the server's goes
            if (copy == null) addCopy(server);
            else copyState(server, copy, false);
        }
        for (Entity copy : entities()) if (!seen.contains(copy.getId()) && copy != minecraft.player) { // the server never removes a client's own player
            removeEntity(copy.getId(), Entity.RemovalReason.DISCARDED);
            untrack(copy.getId());
        }
    }
    /** A copy of a server entity new to this client, with its spawn data: at the client's sync, or when the server level
     *  adds the entity (the game's spawn packet). */
    public void addCopy(Entity server) {
        Entity copy;
        if (minecraft.player != null && server == minecraft.player.serverPlayer()) copy = minecraft.player;
        else if (server instanceof ServerPlayer other) copy = new RemotePlayer(this, other.getGameProfile());
        else copy = server.getType().create(this);
        if (copy == null) return;
        copy.setId(server.getId());
        copy.setUUID(server.getUUID());
        copyState(server, copy, true);
        copy.setOldPosAndRot();
        if (server instanceof IEntityWithComplexSpawn spawn && copy instanceof IEntityWithComplexSpawn target) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
            spawn.writeSpawnData(buf);
            target.readSpawnData(buf);
        }
        addFreshEntity(copy);
        if (minecraft.player != null && copy != minecraft.player) {
            tracked.put(server.getId(), server);
            net.neoforged.neoforge.event.EventHooks.onStartEntityTracking(server, minecraft.player.serverPlayer());
        }
    }
    /** A server block entity new here gets a copy made by its type and filled from its update tag (as a chunk arrives);
     *  a copy takes its block's state, and goes when the server's does. Later changes come as data packets. */
    private void syncBlockEntities() {
        for (BlockEntity server : source.blockEntities()) {
            BlockPos pos = server.getBlockPos();
            BlockEntity copy = getBlockEntity(pos);
            if (copy != null && copy.getType() == server.getType()) {
                copy.setBlockState(getBlockState(pos));
                continue;
            }
            copy = server.getType().create(pos, getBlockState(pos));
            setBlockEntity(copy);
            copy.handleUpdateTag(server.getUpdateTag(registryAccess()), registryAccess());
        }
        for (BlockEntity copy : List.copyOf(blockEntities.values())) {
            if (source.getBlockEntity(copy.getBlockPos()) == null) removeBlockEntity(copy.getBlockPos());
        }
    }

    /** The level is left: the local player stops tracking every server entity seen here. */
    public void stopTracking() { for (int id : List.copyOf(tracked.keySet())) untrack(id); }
    private void untrack(int id) {
        Entity server = tracked.remove(id);
        if (server != null && minecraft.player != null) net.neoforged.neoforge.event.EventHooks.onStopEntityTracking(server, minecraft.player.serverPlayer());
    }

    /** Brings the copy in step: a new copy takes every value set, a known one the values changed since. */
    private void copyState(Entity server, Entity copy, boolean fresh) {
        copy.setPos(server.getX(), server.getY(), server.getZ());
        copy.setYRot(server.getYRot());
        copy.setXRot(server.getXRot());
        copy.setDeltaMovement(server.getDeltaMovement());
        copy.setOnGround(server.onGround());
        var values = fresh ? server.getEntityData().getNonDefaultValues() : server.getEntityData().packDirty();
        if (values != null) copy.getEntityData().assignValues(values);
        if (server instanceof LivingEntity s && copy instanceof LivingEntity c) {
            c.yHeadRot = s.yHeadRot;
            c.yBodyRot = s.yBodyRot;
            c.hurtTime = s.hurtTime;
            c.deathTime = s.deathTime;
            for (var slot : net.minecraft.world.entity.EquipmentSlot.values()) {
                if (!(c instanceof net.minecraft.client.player.LocalPlayer) && !ItemStack.matches(c.getItemBySlot(slot), s.getItemBySlot(slot))) {
                    c.setItemSlot(slot, s.getItemBySlot(slot).copy());
                }
            }
        }
        if (copy instanceof net.minecraft.client.player.LocalPlayer local) local.syncFromServer();
    }

    @Override public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        super.playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay);
        SimpleSoundInstance instance = new SimpleSoundInstance(sound.getLocation(), source, volume, pitch, RandomSource.create(random.nextLong()),
                false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false);
        double distance = minecraft.gameRenderer.getMainCamera().getPosition().distanceToSqr(x, y, z);
        if (distanceDelay && distance > 100.0) minecraft.getSoundManager().playDelayed(instance, (int) (Math.sqrt(distance) / 40.0 * 20.0));
        else minecraft.getSoundManager().play(instance);
    }
}
