// Stand-in for Curios' own curios render layer: plain, for running JalnoVel here. It draws each worn stack
// through its ICurioRenderer after the wearer is drawn (RenderLivingEvent.Post), in the body's model space.
package top.theillusivec4.curios.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;


import net.minecraft.client.model.EntityModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.common.StandInCurios;

/**
 * Draws worn stacks from a RenderLivingEvent.Post listener, whereas Curios draws them from a
 * render layer added to each living renderer.
 */
public final class CuriosRenderLayer {
    private static boolean registered;

    private CuriosRenderLayer() {
    }

    public static synchronized void init() {
        if (!registered) {
            registered = true;
            NeoForge.EVENT_BUS.addListener(RenderLivingEvent.Post.class, CuriosRenderLayer::onRenderLiving);
            StandInCurios.init();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void onRenderLiving(RenderLivingEvent.Post event) {
        draw(event);
    }

    private static <T extends LivingEntity, M extends EntityModel<T>> void draw(RenderLivingEvent.Post<T, M> event) {
        T entity = event.getEntity();
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> handler.getCurios().forEach((id, stacks) -> {
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack stack = stacks.get(i);
                if (stack.isEmpty()) {
                    continue;
                }
                int index = i;
                CuriosRendererRegistry.getRenderer(stack.getItem()).ifPresent(renderer -> {
                    float partial = event.getPartialTick();
                    float body = Mth.rotLerp(partial, entity.yBodyRotO, entity.yBodyRot);
                    PoseStack pose = event.getPoseStack();
                    pose.pushPose();
                    // the living renderer's model space: turned to the body, flipped, lifted by 1.501
                    pose.mulPose(Axis.YP.rotationDegrees(180.0f - body));
                    pose.scale(-1.0f, -1.0f, 1.0f);
                    pose.translate(0.0f, -1.501f, 0.0f);
                    // Limb swing and limb swing amount are passed as zero, where Curios' layer
                    // passes the living renderer's real values, so curio renderers see no walking
                    // motion.
                    renderer.render(stack, new SlotContext(id, entity, index), pose,
                            event.getRenderer(), event.getMultiBufferSource(), event.getPackedLight(), 0.0f, 0.0f,
                            partial, entity.tickCount + partial, entity.yHeadRot - body, entity.getXRot());
                    pose.popPose();
                });
            }
        }));
    }
}
