// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: GL state kept as plain fields.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

public class RenderSystem {
    public static boolean blend, depthTest = true, depthMask = true;
    /** Source/dest colour and alpha factors in use. */
    public static Object[] blendFunc = defaultFunc();
    public static final float[] shaderColor = {1, 1, 1, 1};

    private static Object[] defaultFunc() {
        return new Object[] {GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO};
    }
    /**
     * These setters only record the value; the real RenderSystem checks it is on the render thread
     * and passes the state to OpenGL through GlStateManager.
     */
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static void defaultBlendFunc() { blendFunc = defaultFunc(); }
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        blendFunc = new Object[] {src, dst, src, dst};
    }
    public static void blendFuncSeparate(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst,
                                         GlStateManager.SourceFactor srcA, GlStateManager.DestFactor dstA) {
        blendFunc = new Object[] {src, dst, srcA, dstA};
    }
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
}
