// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.EnderMan: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import org.jetbrains.annotations.Nullable;

/** Gets angry at a player who looks at its head (EnderManAngerEvent decides), as vanilla's stare check does. */
public class EnderMan extends Monster implements NeutralMob {
    private int angerTime;
    @Nullable private UUID angerTarget;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }
    @Override public int getRemainingPersistentAngerTime() { return angerTime; }
    @Override public void setRemainingPersistentAngerTime(int t) { angerTime = t; }
    @Nullable @Override public UUID getPersistentAngerTarget() { return angerTarget; }
    @Override public void setPersistentAngerTarget(@Nullable UUID t) { angerTarget = t; }
    @Override public void startPersistentAngerTimer() { angerTime = 400 + random.nextInt(400); }

    /** Vanilla's test: the player's view points at the head and nothing blocks the line of sight. */
    public boolean isLookingAtMe(Player player) {
        Vec3 view = player.getViewVector(1.0f).normalize();
        Vec3 to = new Vec3(getX() - player.getX(), getEyeY() - player.getEyeY(), getZ() - player.getZ());
        double d = to.length();
        return view.dot(to.normalize()) > 1.0 - 0.025 / d && player.hasLineOfSight(this);
    }

    @Override
    protected void customServerAiStep() {
        if (getTarget() == null) {
            Player p = level().getNearestPlayer(this, 64.0);
            if (p != null && !p.isCreative() && !p.isSpectator() && isLookingAtMe(p)
                    && !NeoForge.EVENT_BUS.post(new EnderManAngerEvent(this, p)).isCanceled()) {
                setTarget(p);
                startPersistentAngerTimer();
            }
        }
    }
}
