// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.Brain: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai;

import java.util.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** Memories only (no behaviours): registered memory types with optional values that may expire. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<Entry<?>>> memories = new HashMap<>();

    private record Entry<U>(U value, long[] ttl) {}

    public Brain() {}
    public Brain(Collection<? extends MemoryModuleType<?>> types) { for (MemoryModuleType<?> t : types) memories.put(t, Optional.empty()); }

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return checkMemory(type, MemoryStatus.VALUE_PRESENT); }
    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<Entry<?>> m = memories.get(type);
        if (m == null) return false;
        return status == MemoryStatus.REGISTERED || status == MemoryStatus.VALUE_PRESENT && m.isPresent() || status == MemoryStatus.VALUE_ABSENT && m.isEmpty();
    }
    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<Entry<?>> m = memories.get(type);
        if (m == null) throw new IllegalStateException("Unregistered memory fetched: " + type);
        return m.map(e -> (U) e.value());
    }
    public <U> void setMemory(MemoryModuleType<U> type, U value) { setMemory(type, Optional.ofNullable(value)); }
    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) { put(type, value.map(v -> new Entry<>(v, new long[]{Long.MAX_VALUE}))); }
    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ttl) { put(type, Optional.of(new Entry<>(value, new long[]{ttl}))); }
    public <U> void eraseMemory(MemoryModuleType<U> type) { put(type, Optional.empty()); }
    private void put(MemoryModuleType<?> type, Optional<? extends Entry<?>> value) {
        if (!memories.containsKey(type)) return;
        Optional<? extends Entry<?>> v = value.filter(e -> !(e.value() instanceof Collection<?> c && c.isEmpty()));
        memories.put(type, v.map(e -> (Entry<?>) e));
    }

    /** Counts expiring memories down. */
    public void tick(LivingEntity owner) {
        // The owner argument is ignored and only memory lifetimes change here; Minecraft's brain
        // tick takes the server level and the entity and also runs sensors and behaviours.
        for (Map.Entry<MemoryModuleType<?>, Optional<Entry<?>>> e : memories.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            long[] ttl = e.getValue().get().ttl();
            if (ttl[0] != Long.MAX_VALUE && --ttl[0] <= 0) e.setValue(Optional.empty());
        }
    }
}
