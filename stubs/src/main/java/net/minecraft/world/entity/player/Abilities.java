// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Abilities: plain, for running JalnoVel here.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
    private float flyingSpeed = 0.05f, walkingSpeed = 0.1f;

    public void addSaveData(CompoundTag tag) {
        CompoundTag a = new CompoundTag();
        a.putBoolean("invulnerable", invulnerable); a.putBoolean("flying", flying); a.putBoolean("mayfly", mayfly);
        a.putBoolean("instabuild", instabuild); a.putBoolean("mayBuild", mayBuild);
        a.putFloat("flySpeed", flyingSpeed); a.putFloat("walkSpeed", walkingSpeed);
        tag.put("abilities", a);
    }
    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities", 10)) return;
        CompoundTag a = tag.getCompound("abilities");
        invulnerable = a.getBoolean("invulnerable"); flying = a.getBoolean("flying"); mayfly = a.getBoolean("mayfly");
        // The game also checks tag types (byte for mayBuild, numeric for flySpeed); this stub
        // checks presence only.
        instabuild = a.getBoolean("instabuild"); if (a.contains("mayBuild")) mayBuild = a.getBoolean("mayBuild");
        if (a.contains("flySpeed")) { flyingSpeed = a.getFloat("flySpeed"); walkingSpeed = a.getFloat("walkSpeed"); }
    }
}
