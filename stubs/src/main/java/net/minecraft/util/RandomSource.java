// Stand-in for Minecraft 1.21.1's net.minecraft.util.RandomSource: plain, for running JalnoVel here.
package net.minecraft.util;

import java.util.Random;

/**
 * Lacks vanilla's fork, setSeed and ranged nextInt methods. Both factories here return a wrapper
 * around java.util.Random.
 */
public interface RandomSource {
    static RandomSource create() { return new Simple(new Random().nextLong()); }
    static RandomSource create(long seed) { return new Simple(seed); }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    default double triangle(double center, double spread) { return center + spread * (nextDouble() - nextDouble()); }

    /** A seeded java.util.Random. */
    final class Simple implements RandomSource {
        private final Random random;

        public Simple(long seed) { random = new Random(seed); }

        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
