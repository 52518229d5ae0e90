// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.PlayerSkin.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/**
 * Only texture and model are held. Minecraft's record also has cape, elytra and URL.
 */
public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model { SLIM, WIDE }
}
