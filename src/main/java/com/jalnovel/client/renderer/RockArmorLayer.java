/*
 * Draws a player's rock shell as small block models pinned to the head, body, arms and legs of the
 * player model. The third-person layer and the first-person arm hook both call renderPlates, which
 * walks the shell's piece layout, skips pieces that are not attached or not yet formed, and grows
 * each one in over FORM_TICKS ticks. The pose stack is pushed per piece, so each piece's part,
 * offset, tilt and scale never leak into the next.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.entity.RockShellEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Renders the caster's rock shell as scaled blocks attached to the parts of the player model.
 */
public class RockArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** How long a piece eases from nothing to full size once it is formed. */
    private static final float FORM_TICKS = 4f;

    /**
     * Block renderer used to draw every piece as a full block model.
     */
    private final BlockRenderDispatcher blocks;

    public RockArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          BlockRenderDispatcher blocks) {
        super(parent);
        this.blocks = blocks;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float pt, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing is drawn for players with no client shell or who are invisible; passing null as
        // the part draws pieces on every model part.
        RockShellEntity shell = RockShellEntity.clientShell(player);
        if (shell == null || player.isInvisible()) return;

        renderPlates(blocks, shell, getParentModel(), null, poseStack, buffers, light, pt);
    }

    /**
     * Draw the shell's pieces. {@code only} draws a single arm for the first-person hand; passing
     * null draws the whole intact shell. Shared by both so the two views never disagree about what
     * is still attached.
     */
    private static void renderPlates(BlockRenderDispatcher blocks, RockShellEntity shell, PlayerModel<?> model,
            RockShellEntity.Part only, PoseStack poseStack, MultiBufferSource buffers, int light, float pt) {
        // Adding the partial tick lets the growth move smoothly between game ticks.
        float age = shell.tickCount + pt;
        int left = shell.piecesLeft();
        List<BlockState> stones = shell.shellStates();

        for (int i = 0; i < RockShellEntity.PIECES; i++) {
            RockShellEntity.Piece piece = RockShellEntity.LAYOUT.get(i);
            if (only != null && piece.part() != only) continue;
            if (!RockShellEntity.attached(i, left)) continue;

            // Growth fraction from the piece's form tick: if formsAt(i) is 10 and age is 12, (12 -
            // 10) / 4 gives 0.5; before the form tick it clamps to 0 and the piece is skipped, and
            // after 4 ticks it stays at 1.
            float grown = Mth.clamp((age - RockShellEntity.formsAt(i)) / FORM_TICKS, 0f, 1f);
            if (grown <= 0f) continue;

            // Piece size is given in model pixels; 16 of them make one block.
            float size = (piece.size() / 16f) * Easing.outBack(grown);

            poseStack.pushPose();
            // Moves into the model part's pivot and rotation, so the piece follows that limb's
            // current pose.
            part(model, piece.part()).translateAndRotate(poseStack);
            poseStack.translate(piece.x() / 16f, piece.y() / 16f, piece.z() / 16f);
            // Tilts are applied X, then Y, then Z; changing the order changes the final
            // orientation.
            poseStack.mulPose(Axis.XP.rotationDegrees(piece.tiltX()));
            poseStack.mulPose(Axis.YP.rotationDegrees(piece.tiltY()));
            poseStack.mulPose(Axis.ZP.rotationDegrees(piece.tiltZ()));
            poseStack.scale(size, size, size);
            // The block model spans 0 to 1 on each axis, so shifting by half after scaling centres
            // it on the anchor; at size 0.25 it spans -0.125 to 0.125.
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            // Stones are reused by modulo, so with three states piece 4 uses stones.get(1); the
            // list must not be empty, since modulo by zero throws.
            blocks.renderSingleBlock(stones.get(i % stones.size()), poseStack, buffers, light,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            poseStack.popPose();
        }
    }

    /**
     * Maps each of the six shell parts to the matching part of the player model.
     */
    private static ModelPart part(PlayerModel<?> model, RockShellEntity.Part part) {
        return switch (part) {
            case HEAD -> model.head;
            case BODY -> model.body;
            case LEFT_ARM -> model.leftArm;
            case RIGHT_ARM -> model.rightArm;
            case LEFT_LEG -> model.leftLeg;
            case RIGHT_LEG -> model.rightLeg;
        };
    }

    @EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
    public static final class FirstPerson {
        private FirstPerson() {}

        /**
         * The arm the player is looking down at is not drawn through the layer above, so first
         * person needs its own hook.
         */
        @SubscribeEvent
        public static void onRenderArm(RenderArmEvent event) {
            AbstractClientPlayer player = event.getPlayer();
            RockShellEntity shell = RockShellEntity.clientShell(player);
            if (shell == null || player.isInvisible()) return;

            Minecraft minecraft = Minecraft.getInstance();
            // Only a PlayerRenderer supplies a PlayerModel; for any other renderer nothing is
            // drawn.
            EntityRenderer<? super AbstractClientPlayer> renderer =
                    minecraft.getEntityRenderDispatcher().getRenderer(player);
            if (!(renderer instanceof PlayerRenderer playerRenderer)) return;

            PlayerModel<AbstractClientPlayer> model = playerRenderer.getModel();
            // The model object is shared with third-person rendering, so swing, crouch and swim
            // state are cleared and setupAnim is run with no motion to put the arm in a rest pose.
            model.attackTime = 0f;
            model.crouching = false;
            model.swimAmount = 0f;
            model.setupAnim(player, 0f, 0f, 0f, 0f, 0f);

            boolean right = event.getArm() == HumanoidArm.RIGHT;
            (right ? model.rightArm : model.leftArm).xRot = 0f;

            // Only the pieces on the arm being drawn are rendered, so the other arm's plates do
            // not float in view.
            renderPlates(minecraft.getBlockRenderer(), shell, model,
                    right ? RockShellEntity.Part.RIGHT_ARM : RockShellEntity.Part.LEFT_ARM,
                    event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                    minecraft.getTimer().getGameTimeDeltaPartialTick(true));
        }
    }
}
