// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: plain, for running JalnoVel here.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** One JVM with the integrated server and the client, as single player. */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;

    private FMLEnvironment() {}
}
