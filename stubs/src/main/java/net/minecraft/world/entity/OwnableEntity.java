// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.OwnableEntity: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable UUID getOwnerUUID();
    Level level();

    @Nullable
    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null) return null;
        Entity e = level() instanceof ServerLevel sl ? sl.getEntity(id) : level().getPlayerByUUID(id);
        return e instanceof LivingEntity l ? l : null;
    }
}
