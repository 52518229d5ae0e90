// Stand-in for Minecraft 1.21.1's net.minecraft.server.Bootstrap: plain, for running JalnoVel here.
// Fills the vanilla content the mod names (blocks, items, fluids, sounds) into BuiltInRegistries, once.
package net.minecraft.server;

public class Bootstrap {
    private static volatile boolean isBootstrapped;
    public static void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        for (Class<?> c : new Class<?>[] {net.minecraft.sounds.SoundEvents.class, net.minecraft.world.level.material.Fluids.class,
                net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                net.minecraft.world.item.CreativeModeTabs.class, net.minecraft.core.component.DataComponents.class}) {
            try { Class.forName(c.getName(), true, c.getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
    }
}
