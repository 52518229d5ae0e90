// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.DefaultVertexFormat: the named formats.
package com.mojang.blaze3d.vertex;

/**
 * Only four of Minecraft's named vertex formats exist in this stub.
 */
public class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");
    public static final VertexFormat POSITION = new VertexFormat("POSITION");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR");
}
