// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher: a renderer per entity type, and the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    @Nullable private EntityRenderer<LivingEntity> fallback;
    public Camera camera;

    /** Makes the renderers from the registered providers, as resource reload does. */
    public void onResourceManagerReload(EntityRendererProvider.Context context) {
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
        // Minecraft has no such fallback. Here any living entity without a registered renderer is
        // drawn as a zombie-shaped humanoid. Its texture is textures/entity/<type path>.png in the
        // type's namespace.
        fallback = new LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>>(context,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.5F) {
            @Override public ResourceLocation getTextureLocation(LivingEntity entity) {
                ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
            }
        };
    }
    public void prepare(Camera camera) { this.camera = camera; }
    public org.joml.Quaternionf cameraOrientation() { return camera.rotation(); }
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() { return playerRenderers; }

    /** The type's registered renderer; players by skin model; other living things without one get a plain humanoid one. */
    @SuppressWarnings("unchecked")
    @Nullable public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> r = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        EntityRenderer<?> r = renderers.get(entity.getType());
        if (r == null && entity instanceof LivingEntity) r = fallback;
        return (EntityRenderer<? super T>) r;
    }

    /**
     * Unlike Minecraft, only the renderer's own render runs here: no shadow, fire or hitbox, and
     * no crash report on failure. An entity with no renderer is skipped silently.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose,
                                          MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        pose.pushPose();
        pose.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        // An entity without a renderer gets 0 here instead of a lookup on a null renderer.
        return renderer == null ? 0 : renderer.getPackedLightCoords(entity, partialTick);
    }
}
