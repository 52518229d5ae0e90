package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

/**
 * The hand that rises from the pit: a forearm, a palm, four fingers of three segments each and a
 * two-segment thumb.
 *
 * <p>Hierarchy: {@code root → [arm, palm → [finger_0..3 → joint → joint, thumb → joint]]}.</p>
 */
public class UnderworldHandModel extends Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(JalnoVel.id("underworld_hand"), "main");

    /**
     * Matches the palm's y offset in createLayer.
     */
    public static final float PALM_BASE = 2.0F;

    private final ModelPart root;
    private final ModelPart[][] fingers = new ModelPart[4][3];
    private final ModelPart thumb;
    private final ModelPart thumbTip;

    public UnderworldHandModel(ModelPart root) {
        // Renders with a cutout type that has no back-face culling.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        ModelPart palm = root.getChild("palm");
        for (int f = 0; f < 4; f++) {
            // Each finger is a chain: finger_N is the base segment, followed by two nested "joint" children.
            ModelPart phalanx = palm.getChild("finger_" + f);
            // Stores base, middle and tip in order, and only descends while a deeper joint exists.
            // This must match the two nested "joint" children built in createLayer.
            for (int s = 0; s < 3; s++) {
                fingers[f][s] = phalanx;
                if (s < 2) phalanx = phalanx.getChild("joint");
            }
        }
        thumb = palm.getChild("thumb");
        thumbTip = thumb.getChild("joint");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The forearm spans y -26 to 2 and ends where the palm begins.
        root.addOrReplaceChild("arm", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -26.0F, -4.0F, 10.0F, 28.0F, 8.0F)  // forearm
                .texOffs(52, 10).addBox(-1.0F, -8.0F, -6.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(52, 10).addBox(-1.0F, -2.0F, -6.0F, 2.0F, 3.0F, 2.0F)
                , PartPose.ZERO);

        PartDefinition palm = root.addOrReplaceChild("palm", CubeListBuilder.create()
                .texOffs(0, 36).addBox(-7.0F, 0.0F, -3.0F, 14.0F, 12.0F, 6.0F)
                // small raised bumps on the palm
                .texOffs(52, 10).addBox(-4.5F, 5.0F, -5.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(52, 10).addBox(-0.5F, 7.0F, -5.5F, 2.0F, 2.0F, 3.0F)
                .texOffs(52, 10).addBox(3.0F, 4.0F, -5.0F, 2.0F, 2.0F, 2.0F)
                , PartPose.offset(0.0F, 2.0F, 0.0F));

        for (int f = 0; f < 4; f++) {
            float[] len = FINGER_SEGMENTS[f];
            // Fingers hang from y 12, the palm box's far edge. Their 3-wide boxes at x ±5.25 stay
            // inside the palm's ±7.
            PartDefinition phalanx = palm.addOrReplaceChild("finger_" + f, CubeListBuilder.create()
                            .texOffs(40, 0).addBox(-1.5F, 0.0F, -1.5F, 3.0F, len[0], 3.0F),
                    PartPose.offset(FINGER_X[f], 12.0F, 0.0F));
            // Each joint is offset by the previous segment's length, so it pivots at that
            // segment's end.
            phalanx = phalanx.addOrReplaceChild("joint", CubeListBuilder.create()
                            .texOffs(40, 10)
                            .addBox(-1.5F, 0.0F, -1.5F, 3.0F, len[1], 3.0F),
                    PartPose.offset(0.0F, len[0], 0.0F));
            // the tip segment carries a nail box at its end
            phalanx.addOrReplaceChild("joint", CubeListBuilder.create()
                            .texOffs(40, 20)
                            .addBox(-1.5F, 0.0F, -1.5F, 3.0F, len[2], 3.0F)
                            .texOffs(52, 0).addBox(-1.0F, len[2], -0.5F, 2.0F, 3.0F, 2.0F),
                    PartPose.offset(0.0F, len[1], 0.0F));
        }

        // x 7 is the palm's side edge, since the palm box is 14 wide and centred.
        PartDefinition thumb = palm.addOrReplaceChild("thumb", CubeListBuilder.create()
                .texOffs(0, 54).addBox(0.0F, -1.5F, -1.5F, 6.0F, 3.0F, 3.0F),  // metacarpal from the palm's thumb-side edge
                PartPose.offset(7.0F, 3.0F, 0.0F));
        // Offset 6 equals the metacarpal's length.
        thumb.addOrReplaceChild("joint", CubeListBuilder.create()
                .texOffs(18, 54).addBox(0.0F, -1.5F, -1.5F, 5.0F, 3.0F, 3.0F)
                .texOffs(52, 0).addBox(5.0F, -1.0F, -0.5F, 3.0F, 2.0F, 2.0F)   // tip pad
                , PartPose.offset(6.0F, 0.0F, 0.0F));

        // All texOffs above must fit this 64×64 texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Relaxed (grip 0) → closed (grip 1). {@code flex} is a small extra bend added to the base segments
     *  and thumb and taken off the tip segments. */
    public void pose(float grip, float flex) {
        for (int f = 0; f < 4; f++) {
            // (f - 1.5) gives -1.5, -0.5, 0.5 and 1.5. This fans the fingers by up to ±0.21 rad
            // when relaxed and by nothing when closed.
            float splay = (f - 1.5F) * 0.14F * (1.0F - grip);
            fingers[f][0].xRot = Mth.lerp(grip, -0.35F, 1.25F) + flex;
            fingers[f][0].zRot = -splay;
            fingers[f][1].xRot = Mth.lerp(grip, 0.10F, 1.20F);
            fingers[f][2].xRot = Mth.lerp(grip, 0.15F, 0.95F) - flex;
        }
        thumb.yRot = Mth.lerp(grip, 0.50F, -1.20F);                       // swing across the fingers
        thumb.zRot = Mth.lerp(grip, 0.35F, 0.15F) + flex;
        thumbTip.yRot = Mth.lerp(grip, 0.10F, -0.90F);
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    // segment lengths per finger, base → tip
    private static final float[][] FINGER_SEGMENTS = {
            {6.0F, 5.0F, 4.0F},
            {7.0F, 6.0F, 5.0F},
            {8.0F, 6.0F, 5.0F},
            {7.0F, 6.0F, 4.0F},
    };

    /** Finger x-centers across the palm. */
    private static final float[] FINGER_X = {-5.25F, -1.75F, 1.75F, 5.25F};

    /**
     * In model pixels; the renderer divides by 16 to get blocks.
     */
    public static final float HAND_HEIGHT = 32.0F;

    /**
     * The palm box's half-depth in z.
     */
    public static final float PALM_FRONT = 3.0F;
}
