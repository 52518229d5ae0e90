// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Creeper: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swell;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int d) { swellDir = d; }
    @Override public void tick() {
        if (isAlive()) { swell = Math.max(0, swell + swellDir); if (swell >= 30) { swell = 30; explodeCreeper(); } }
        super.tick();
    }
    private void explodeCreeper() {
        // Always radius 3; Minecraft doubles it for a charged creeper.
        if (!level().isClientSide) { level().explode(this, getX(), getY(), getZ(), 3.0f, Level.ExplosionInteraction.MOB); discard(); }
    }
}
