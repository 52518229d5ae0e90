// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.DefaultPlayerSkin: the nine default skins, wide and slim.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];
    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i * 2] = skin("slim", NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[i * 2 + 1] = skin("wide", NAMES[i], PlayerSkin.Model.WIDE);
        }
    }
    private static PlayerSkin skin(String dir, String name, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + dir + "/" + name + ".png"), model);
    }
    public static ResourceLocation getDefaultTexture() { return SKINS[13].texture(); }
    public static PlayerSkin get(UUID uuid) { return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)]; }
}
