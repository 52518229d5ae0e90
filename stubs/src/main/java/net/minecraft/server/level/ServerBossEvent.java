// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerBossEvent: plain, for running JalnoVel here.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(Mth.createInsecureUUID(), name, color, overlay);
    }
    @Override public void setProgress(float progress) { super.setProgress(Mth.clamp(progress, 0f, 1f)); }
    /**
     * Players are only recorded here; Minecraft also sends them the boss bar.
     */
    public void addPlayer(ServerPlayer player) { players.add(player); }
    public void removePlayer(ServerPlayer player) { players.remove(player); }
}
