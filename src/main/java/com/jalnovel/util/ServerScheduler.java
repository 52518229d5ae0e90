package com.jalnovel.util;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Runs tasks on the server thread a number of ticks later, at the end of a server tick. A delay of 0 or 1
 * runs on the next tick; a task that schedules another (or itself) from its run gets it on a later tick.
 * Pending tasks are dropped when the server stops.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class ServerScheduler {
    private record Task(long due, Runnable action) {}

    private static final List<Task> TASKS = new ArrayList<>();
    /** Server ticks counted since the scheduler last started. */
    private static long now;

    private ServerScheduler() {}

    public static void schedule(int delayTicks, Runnable task) {
        TASKS.add(new Task(now + Math.max(0, delayTicks), task));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        now++;
        if (TASKS.isEmpty()) return;
        List<Task> due = new ArrayList<>();
        TASKS.removeIf(task -> task.due() <= now && due.add(task));
        for (Task task : due) task.action().run();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        TASKS.clear();
        now = 0;
    }
}
