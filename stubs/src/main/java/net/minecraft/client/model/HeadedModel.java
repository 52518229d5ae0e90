// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HeadedModel.
package net.minecraft.client.model;

public interface HeadedModel {
}
