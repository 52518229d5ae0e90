// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: keeps what was played as a record; tickable ones are ticked.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    public record Played(SoundInstance sound, long tick) {}

    private final List<Played> played = new ArrayList<>();
    private final List<Played> waiting = new ArrayList<>();
    private final List<SoundInstance> playing = new ArrayList<>();
    private long ticks;

    public void play(SoundInstance sound) { start(new Played(sound, ticks)); }
    public void playDelayed(SoundInstance sound, int delay) {
        if (delay <= 0) play(sound); else waiting.add(new Played(sound, ticks + delay));
    }
    private void start(Played p) {
        played.add(p);
        if (p.sound() instanceof TickableSoundInstance || p.sound().isLooping()) playing.add(p.sound());
    }
    public void stop() { playing.clear(); waiting.clear(); }

    /** One client tick: tickable sounds tick until they stop; delayed ones start when due. */
    public void tick(boolean paused) {
        if (paused) return;
        ticks++;
        for (Played p : new ArrayList<>(waiting)) if (p.tick() <= ticks) { waiting.remove(p); start(p); }
        for (SoundInstance s : new ArrayList<>(playing)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(s);
            }
        }
    }
    /** Every sound started so far, in order. */
    public List<Played> played() { return played; }
}
