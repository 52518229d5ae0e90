// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType: plain, for running JalnoVel here.
// A key for one kind of item stack data; the stack's component map (WORLD) holds the values by these keys.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() { return new Builder<>(); }

    final class Builder<T> {
        public DataComponentType<T> build() { return new DataComponentType<>() {}; }
    }
}
