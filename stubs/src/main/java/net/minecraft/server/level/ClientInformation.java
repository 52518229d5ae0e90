// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ClientInformation: plain, for running JalnoVel here.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

public record ClientInformation(String language, int viewDistance, boolean chatColors, int modelCustomisation, HumanoidArm mainHand,
                                boolean textFilteringEnabled, boolean allowsListing) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2, true, 0, HumanoidArm.RIGHT, false, false); }
}
