// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientGamePacketListener: plain, for running JalnoVel here.
// The client's side of the game packets the server sends (ClientPacketListener); in process, the menu packets are
// the calls below with the values the game's packets carry.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface ClientGamePacketListener extends PacketListener {
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {}
    /** A server entity added to the player's level (the spawn packet, which carries its spawn data). */
    void handleAddEntity(net.minecraft.world.entity.Entity entity);
    /** The player moved by the server (the player-position packet). */
    void handleMovePlayer(double x, double y, double z, float yRot, float xRot);
    default void setTitleText(ClientboundSetTitleTextPacket packet) {}
    default void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet) {}
    /** A menu opened: its container id, type, title and NeoForge's extra data (null when the server wrote none). */
    void handleOpenScreen(int containerId, MenuType<?> type, Component title, @Nullable RegistryFriendlyByteBuf extraData);
    void handleContainerSetSlot(int containerId, int slot, ItemStack stack);
    void handleContainerSetData(int containerId, int id, int value);
    void handleContainerClose(int containerId);
}
