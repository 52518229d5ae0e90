// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: the client's copy of the integrated server's player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    private final Minecraft minecraft;
    private ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
    }
    /** The server player this client player mirrors (one JVM). */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override public boolean isSpectator() { return serverPlayer.isSpectator(); }
    @Override public boolean isCreative() { return serverPlayer.isCreative(); }

    /** Copies what the server sends about the player itself: inventory, experience, abilities. */
    public void syncFromServer() {
        Inventory from = serverPlayer.getInventory(), to = getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) if (!ItemStack.matches(to.getItem(i), from.getItem(i))) to.setItem(i, from.getItem(i).copy());
        to.selected = from.selected;
        experienceLevel = serverPlayer.experienceLevel;
        experienceProgress = serverPlayer.experienceProgress;
        totalExperience = serverPlayer.totalExperience;
        abilities.instabuild = serverPlayer.getAbilities().instabuild;
        abilities.flying = serverPlayer.getAbilities().flying;
        abilities.mayfly = serverPlayer.getAbilities().mayfly;
        abilities.invulnerable = serverPlayer.getAbilities().invulnerable;
        abilities.mayBuild = serverPlayer.getAbilities().mayBuild;
    }

    /** The client closes its menu and the server player's (the container-close packet). */
    @Override public void closeContainer() {
        serverPlayer.doCloseContainer();
        clientSideCloseContainer();
    }
    /** The menu is closed here only (the server closed it). */
    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
