// Stand-in for Minecraft 1.21.1's net.minecraft.world.MenuProvider: plain, for running JalnoVel here.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;

public interface MenuProvider {
    Component getDisplayName();
    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
