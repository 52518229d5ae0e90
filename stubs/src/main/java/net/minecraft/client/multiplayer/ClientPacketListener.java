// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener: the client's side of the connection
// (tab list; block entity data; menus opened, filled and closed by the server).
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Each handler runs at once on the caller's thread; Minecraft's listener first moves each packet
 * onto the client thread.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final Minecraft minecraft;
    private final RegistryAccess registryAccess;
    /** The client's end of the in-process connection: each packet the server player sends is handled here at once. */
    @SuppressWarnings("unchecked")
    private final Connection connection = new Connection(packet -> ((Packet<ClientGamePacketListener>) packet).handle(this));

    public ClientPacketListener(Minecraft minecraft, RegistryAccess registryAccess) { this.minecraft = minecraft; this.registryAccess = registryAccess; }

    @Nullable public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }
    public Connection getConnection() { return connection; }

    /** Keeps the tab list equal to the server's players, as the player-info packets do. */
    public void updatePlayers(Collection<ServerPlayer> players) {
        playerInfoMap.keySet().removeIf(id -> players.stream().noneMatch(p -> p.getUUID().equals(id)));
        for (ServerPlayer p : players) {
            playerInfoMap.computeIfAbsent(p.getUUID(), id -> new PlayerInfo(p.getGameProfile()))
                    .setGameMode(p.gameMode.getGameModeForPlayer());
        }
    }

    /** The client's block entity of that type at the position takes the data. */
    @Override public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = minecraft.level == null ? null : minecraft.level.getBlockEntity(packet.getPos());
        if (be != null && be.getType() == packet.getType()) be.onDataPacket(connection, packet, registryAccess);
    }
    @Override public void handleAddEntity(net.minecraft.world.entity.Entity entity) {
        if (minecraft.level != null && minecraft.level.getEntity(entity.getId()) == null) minecraft.level.addCopy(entity);
    }
    @Override public void handleMovePlayer(double x, double y, double z, float yRot, float xRot) {
        if (minecraft.player != null) minecraft.player.moveTo(x, y, z, yRot, xRot);
    }
    @Override public void handleOpenScreen(int containerId, MenuType<?> type, Component title, @Nullable RegistryFriendlyByteBuf extraData) {
        MenuScreens.create(type, minecraft, containerId, title, extraData);
    }
    /**
     * Minecraft also uses special container ids for the carried item and the player's inventory;
     * here a slot change for any menu but the open one is dropped.
     */
    @Override public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null) menu.getSlot(slot).set(stack);
    }
    @Override public void handleContainerSetData(int containerId, int id, int value) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null) menu.setData(id, value);
    }
    @Override public void handleContainerClose(int containerId) {
        if (minecraft.player != null) minecraft.player.clientSideCloseContainer();
    }
    @Nullable private AbstractContainerMenu openMenu(int containerId) {
        AbstractContainerMenu menu = minecraft.player == null ? null : minecraft.player.containerMenu;
        return menu != null && menu.containerId == containerId ? menu : null;
    }
}
