// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.critereon.SimpleCriterionTrigger: plain, for running JalnoVel here.
// Holds the criteria (advancement id + instance) read from data/*/advancement; trigger() marks the matching ones met for the player.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private record Entry<T>(ResourceLocation advancement, T instance) {}
    private final List<Entry<T>> criteria = new ArrayList<>();
    private final Map<UUID, Set<ResourceLocation>> met = new HashMap<>();

    /** Adds a criterion of an advancement that uses this trigger. */
    public void addCriterion(ResourceLocation advancement, String criterion, T instance) { criteria.add(new Entry<>(advancement, instance)); }
    @SuppressWarnings("unchecked")
    public void addCriterionUnchecked(ResourceLocation advancement, String criterion, Object instance) { addCriterion(advancement, criterion, (T) instance); }
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (Entry<T> e : criteria) {
            if (test.test(e.instance)) met.computeIfAbsent(player.getUUID(), k -> new LinkedHashSet<>()).add(e.advancement);
        }
    }
    /** The advancements whose criterion of this trigger the player has met. */
    public Set<ResourceLocation> metBy(ServerPlayer player) { return met.getOrDefault(player.getUUID(), Set.of()); }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
