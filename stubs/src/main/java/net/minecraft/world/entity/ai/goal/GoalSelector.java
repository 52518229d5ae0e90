// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.GoalSelector: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.goal;

import java.util.*;
import java.util.function.Predicate;

/** Runs goals by priority: a goal starts when it can be used and no running goal with a lower-or-equal priority number holds one of its flags. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    /**
     * Nothing in this stub ever adds to this set, so the flag checks against it never stop or
     * block a goal; Minecraft's GoalSelector fills it through its control-flag methods.
     */
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public void removeGoal(Goal goal) {
        for (WrappedGoal w : availableGoals) if (w.getGoal() == goal && w.isRunning()) w.stop();
        availableGoals.removeIf(w -> w.getGoal() == goal);
    }
    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal w : availableGoals) if (filter.test(w.getGoal()) && w.isRunning()) w.stop();
        availableGoals.removeIf(w -> filter.test(w.getGoal()));
    }

    public void tick() {
        for (WrappedGoal w : new ArrayList<>(availableGoals))
            if (w.isRunning() && (!w.canContinueToUse() || !Collections.disjoint(w.getFlags(), disabledFlags))) w.stop();
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        sorted.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : sorted) {
            if (w.isRunning() || !Collections.disjoint(w.getFlags(), disabledFlags)) continue;
            boolean free = true;
            for (WrappedGoal other : availableGoals)
                if (other != w && other.isRunning() && !Collections.disjoint(other.getFlags(), w.getFlags()) && !other.canBeReplacedBy(w)) { free = false; break; }
            if (!free || !w.canUse()) continue;
            for (WrappedGoal other : availableGoals)
                if (other != w && other.isRunning() && !Collections.disjoint(other.getFlags(), w.getFlags())) other.stop();
            w.start();
        }
        for (WrappedGoal w : new ArrayList<>(availableGoals)) if (w.isRunning()) w.tick();
    }
}
