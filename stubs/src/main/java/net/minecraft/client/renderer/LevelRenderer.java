// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LevelRenderer: packed light at a block, plain.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    /** Sky light 15 where the sky is open above (0 under cover), block light from the block's own emission. */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        int sky = level instanceof Level l && l.canSeeSky(pos) ? 15 : 0;
        int block = level.getBlockState(pos).getLightEmission();
        return LightTexture.pack(block, sky);
    }
}
