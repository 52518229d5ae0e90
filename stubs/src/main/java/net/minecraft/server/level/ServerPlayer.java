// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: plain, for running JalnoVel here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    /** A message the player was shown (chat, system or action bar text). Tests read {@link #messages}. */
    public record Message(Component text) {}

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    public final List<Message> messages = new ArrayList<>();
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    @Nullable private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public void setServerLevel(ServerLevel level) { setLevel(level); }
    @Override public MinecraftServer getServer() { return server; }

    // ---- messages ----
    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    /**
     * Messages are only added to messages here, with the overlay flag ignored; Minecraft sends
     * them to the client.
     */
    public void sendSystemMessage(Component message, boolean overlay) { messages.add(new Message(message)); }
    @Override public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }
    /** The text of every message shown so far, in order (what the start command prints). */
    public List<Component> getReceivedMessages() { return messages.stream().map(Message::text).toList(); }
    /**
     * Empty here; Minecraft sends the player a sound packet.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- game mode / permissions ----
    public boolean setGameMode(GameType type) {
        // Only the abilities change here; Minecraft also sends the client a game-mode change
        // event.
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.mayBuild = !type.isBlockPlacingRestricted();
        if (!abilities.mayfly) abilities.flying = false;
        if (type == GameType.SPECTATOR) { abilities.flying = true; stopRiding(); }
        return true;
    }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    // ---- respawn ----
    @Nullable public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public void setRespawnPosition(ResourceKey<Level> dim, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // sendMessage is ignored here; Minecraft shows the set-spawn message when the point
        // changes.
        respawnDimension = pos == null ? Level.OVERWORLD : dim;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }
    /** Where the player respawns: the set respawn point if its level exists, else the overworld spawn (missingRespawnBlock). */
    public DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory, DimensionTransition.PostDimensionTransition post) {
        ServerLevel level = respawnPosition == null ? null : server.getLevel(respawnDimension);
        // The block at the point is not checked here, so no bed or anchor must stand there;
        // Minecraft checks it and uses anchor charge.
        if (level != null) return new DimensionTransition(level, Vec3.atBottomCenterOf(respawnPosition), Vec3.ZERO, respawnAngle, 0.0f, post);
        ServerLevel overworld = server.overworld();
        return respawnPosition == null ? new DimensionTransition(overworld, this, post) : DimensionTransition.missingRespawnBlock(overworld, this, post);
    }
    /** Copies what survives a respawn from the old player (everything when {@code keepEverything}). */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            experienceLevel = old.experienceLevel; totalExperience = old.totalExperience; experienceProgress = old.experienceProgress;
        }
        setRespawnPosition(old.respawnDimension, old.respawnPosition, old.respawnAngle, old.respawnForced, false);
        if (old.getPersistentData().contains(PERSISTED_NBT_TAG)) getPersistentData().put(PERSISTED_NBT_TAG, old.getPersistentData().get(PERSISTED_NBT_TAG).copy());
        setGameMode(old.gameMode.getGameModeForPlayer());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    // ---- menus ----
    /** Sends the open menu's changes to the client's menu of the same container id. */
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            send(client -> client.handleContainerSetSlot(menu.containerId, slot, stack));
        }
        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            send(client -> client.handleContainerSetData(menu.containerId, id, value));
        }
    };

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, (RegistryFriendlyByteBuf) null); }
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        return openMenu(provider, buf);
    }
    /** Makes the provider's menu; the client is sent its container id, type, title and the extra data, then its contents. */
    private OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable RegistryFriendlyByteBuf extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        MenuType<?> type = menu.getType();
        Component title = provider.getDisplayName();
        send(client -> client.handleOpenScreen(menu.containerId, type, title, extraData));
        containerMenu = menu;
        menu.setSynchronizer(synchronizer);
        return OptionalInt.of(menu.containerId);
    }
    /** The server closes the menu and tells the client. */
    @Override public void closeContainer() {
        if (containerMenu != null) {
            int id = containerMenu.containerId;
            send(client -> client.handleContainerClose(id));
        }
        doCloseContainer();
    }
    /** Closes the menu without telling the client (the client closed it). */
    public void doCloseContainer() { if (containerMenu != null) containerMenu.removed(this); super.closeContainer(); }
    private void send(Packet<ClientGamePacketListener> packet) { connection.send(packet); }

    // ---- movement between places ----
    @Override
    public void teleportTo(double x, double y, double z) {
        connection.teleport(x, y, z, getYRot(), getXRot());
        for (Entity p : getPassengers()) positionRider(p);
    }
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }
    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level == level()) { stopRiding(); connection.teleport(x, y, z, yRot, xRot, relative); setYHeadRot(yRot); return true; }
        return changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING)) != null;
    }

    @Override
    @Nullable
    public Entity changeDimension(DimensionTransition t) {
        if (isRemoved()) return null;
        ServerLevel to = t.newLevel(), from = serverLevel();
        if (to == from) {
            // Only the server-side position moves here; Minecraft teleports through the connection
            // so the client follows.
            moveTo(t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
            setDeltaMovement(t.speed());
            t.postDimensionTransition().onTransition(this);
            return this;
        }
        stopRiding();
        ejectPassengers();
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setServerLevel(to);
        moveTo(t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
        setDeltaMovement(t.speed());
        to.addDuplicatePlayer(this);
        t.postDimensionTransition().onTransition(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
        return this;
    }

    // ---- tick / NBT ----
    @Override public void tick() {
        gameMode.tick();
        // The Player tick runs here on each level tick; Minecraft's ServerPlayer.tick leaves it to
        // doTick, which the client's movement packets drive.
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX()); tag.putInt("SpawnY", respawnPosition.getY()); tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putFloat("SpawnAngle", respawnAngle); tag.putBoolean("SpawnForced", respawnForced);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType", 99)) setGameMode(GameType.byId(tag.getInt("playerGameType")));
        if (tag.contains("SpawnX", 99)) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnAngle = tag.getFloat("SpawnAngle"); respawnForced = tag.getBoolean("SpawnForced");
            net.minecraft.resources.ResourceLocation dim = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("SpawnDimension"));
            if (dim != null) respawnDimension = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, dim);
        }
    }
}
