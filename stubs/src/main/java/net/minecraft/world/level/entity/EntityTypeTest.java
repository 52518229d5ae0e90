// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.entity.EntityTypeTest: plain, for running JalnoVel here.
package net.minecraft.world.level.entity;

import org.jetbrains.annotations.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override public T tryCast(B value) { return type.isInstance(value) ? type.cast(value) : null; }
        };
    }
    @Nullable T tryCast(B value);
}
