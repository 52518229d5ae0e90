// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.AbstractClientPlayer: a player on the client, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Starts at the origin facing 0; Minecraft places a new client player at the level's
        // shared spawn position and angle.
        super(level, BlockPos.ZERO, 0.0F, profile);
    }
    @Nullable protected PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }
    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }
    @Override public boolean isSpectator() { PlayerInfo info = getPlayerInfo(); return info != null && info.getGameMode() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { PlayerInfo info = getPlayerInfo(); return info != null && info.getGameMode() == GameType.CREATIVE; }
}
