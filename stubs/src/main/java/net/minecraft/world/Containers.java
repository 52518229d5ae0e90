// Stand-in for Minecraft 1.21.1's net.minecraft.world.Containers: plain, for running JalnoVel here.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** Spills the stack as item entities of at most 21..31 items each, from inside the block at x, y, z. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        double w = 0.25, half = 0.375;
        while (!stack.isEmpty()) {
            // Unlike vanilla, x, y, z are not floored, and each drop picks its own spot.
            ItemEntity item = new ItemEntity(level, x + half + level.random.nextDouble() * w, y + half + level.random.nextDouble() * w,
                    z + half + level.random.nextDouble() * w, stack.split(level.random.nextInt(21) + 10));
            item.setDeltaMovement(tri(level, 0.0), tri(level, 0.2), tri(level, 0.0));
            level.addFreshEntity(item);
        }
    }
    private static double tri(Level level, double mid) { return mid + 0.11485 * (level.random.nextDouble() - level.random.nextDouble()); }
}
