// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: the client of the integrated server (one JVM),
// with its registries of renderers, keys, screens and colours, an explicit tick() and a frame renderFrame(partialTick).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    @Nullable private Entity cameraEntity;
    private final MinecraftServer server;
    private final ResourceManager resourceManager = ResourceManager.ofClasspath(Minecraft.class.getClassLoader(), "assets");
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemColors itemColors = new ItemColors();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager, itemColors);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final Map<Item, List<IItemDecorator>> itemDecorators = new HashMap<>();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    @Nullable private ClientPacketListener connection;
    private boolean pause;
    /** The field of view of the last frame, after ViewportEvent.ComputeFov. */
    public double fov = 70.0;
    /** The GUI of the last frame, with everything it drew. */
    @Nullable public GuiGraphics lastGui;

    protected Minecraft(MinecraftServer server) {
        this.server = server;
        instance = this;
        entityRenderDispatcher.prepare(gameRenderer.getMainCamera());
        blockEntityRenderDispatcher.prepare(gameRenderer.getMainCamera());
    }

    public static Minecraft getInstance() { return instance; }

    /** Starts the client of the integrated server: client registration events, models and renderers, then joins its first player. */
    public static Minecraft start(MinecraftServer server) {
        Minecraft mc = new Minecraft(server);
        mc.loadClientContent();
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (!players.isEmpty()) mc.join(players.get(0));
        return mc;
    }

    /** Posts the client registration events to the mods and builds what they registered, as resource loading does. */
    public void loadClientContent() {
        ModLoader.postEvent(new RegisterKeyMappingsEvent(options));
        ModLoader.postEvent(new RegisterMenuScreensEvent());
        ModLoader.postEvent(new RegisterColorHandlersEvent.Item(itemColors));
        ModLoader.postEvent(new RegisterItemDecorationsEvent(itemDecorators));
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();
        ModLoader.postEvent(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        layers.forEach((loc, def) -> entityModels.register(loc, def.get()));
        ModLoader.postEvent(new EntityRenderersEvent.RegisterRenderers());
        Set<ModelResourceLocation> extra = new LinkedHashSet<>();
        ModLoader.postEvent(new ModelEvent.RegisterAdditional(extra));
        Map<ModelResourceLocation, BakedModel> baked = modelManager.bake(BuiltInRegistries.ITEM.keySet(), extra);
        ModLoader.postEvent(new ModelEvent.ModifyBakingResult(baked));
        modelManager.setModels(baked);
        ModLoader.postEvent(new ModelEvent.BakingCompleted());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, blockRenderer, entityModels,
                modelManager);
        entityRenderDispatcher.onResourceManagerReload(context);
        blockEntityRenderDispatcher.onResourceManagerReload(new BlockEntityRendererProvider.Context(itemRenderer));
        ModLoader.postEvent(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.getSkinMap(), context));
    }

    /** The client joins as the given server player: its level, the local player, the connection; LoggingIn is posted. */
    public void join(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(this, serverPlayer.registryAccess());
        serverPlayer.connection = new ServerGamePacketListenerImpl(server, connection.getConnection(), serverPlayer);
        connection.updatePlayers(server.getPlayerList().getPlayers());
        setLevel(new ClientLevel(this, serverPlayer.level()));
        player = new LocalPlayer(this, level, serverPlayer);
        gameMode = new MultiPlayerGameMode(this);
        cameraEntity = player;
        level.sync();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }
    /** The client leaves: LoggingOut is posted and the level and player are dropped. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        setLevel(null);
        player = null; gameMode = null; connection = null; cameraEntity = null;
        soundManager.stop();
    }

    /** Swaps the client level, posting LevelEvent.Unload for the old one and Load for the new one. */
    private void setLevel(@Nullable ClientLevel newLevel) {
        if (level != null) {
            level.stopTracking();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        level = newLevel;
        if (newLevel != null) NeoForge.EVENT_BUS.post(new LevelEvent.Load(newLevel));
    }

    // ---- accessors ----
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public SoundManager getSoundManager() { return soundManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public ModelManager getModelManager() { return modelManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public List<IItemDecorator> getItemDecorators(Item item) { return itemDecorators.getOrDefault(item, List.of()); }
    @Nullable public ClientPacketListener getConnection() { return connection; }
    public DeltaTracker getTimer() { return timer; }
    public boolean isPaused() { return pause; }
    @Nullable public Entity getCameraEntity() { return cameraEntity; }

    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        // The screen always gets a fixed 427 by 240 size in this stub, unlike Minecraft, which
        // passes the window's scaled GUI size.
        if (newScreen != null) newScreen.init(this, 427, 240);
        // Pause here follows only the new screen's isPauseScreen and is set just when the screen
        // changes, unlike Minecraft, which works it out each tick and also needs a singleplayer
        // server that is not published.
        pause = newScreen != null && newScreen.isPauseScreen();
    }

    // ---- input ----
    /** A key goes down: the key mappings bound to it are clicked and held. */
    public void pressKey(InputConstants.Key key) { KeyMapping.click(key); KeyMapping.set(key, true); }
    public void releaseKey(InputConstants.Key key) { KeyMapping.set(key, false); }

    // ---- the client tick ----
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) followServer();
        if (screen != null) screen.tick();
        if (level != null && !pause) {
            if (player != null) {
                // The slow factor is a fixed 0.3 in this stub, unlike Minecraft, which reads the
                // player's sneaking speed attribute.
                player.input.tick(player.isShiftKeyDown(), 0.3F);
                NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, player.input));
            }
            level.tick();
            level.tickRateManager().tick();
        }
        soundManager.tick(pause);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Follows the server player: a new level after a dimension change, the tab list. */
    private void followServer() {
        ServerPlayer sp = server.getPlayerList().getPlayer(player.getUUID());
        if (sp == null) { disconnect(); return; }
        if (sp != player.serverPlayer() || sp.level() != level.source()) {
            setLevel(new ClientLevel(this, sp.level()));
            player = new LocalPlayer(this, level, sp);
            cameraEntity = player;
            level.sync();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone());
        }
        connection.updatePlayers(server.getPlayerList().getPlayers());
    }

    // ---- a frame ----
    /** Draws one frame: camera, level stages, entities and block entities with their renderers, the highlight, the GUI and the screen. */
    public void renderFrame(float partialTick) {
        timer.set(partialTick, pause, level != null && !level.tickRateManager().runsNormally());
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.reset();
        if (level != null && cameraEntity != null) {
            Camera camera = gameRenderer.getMainCamera();
            camera.setup(cameraEntity, !options.getCameraType().isFirstPerson(), options.getCameraType().isMirrored(), partialTick);
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick,
                    camera.getYRot(), camera.getXRot(), camera.getRoll()));
            camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
            fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(partialTick, options.fov().get(), true)).getFOV();
            renderLevel(camera, partialTick, buffers);
        }
        // The GUI is always 427 by 240 here, unlike Minecraft, which sizes it from the window's
        // scaled size.
        GuiGraphics gui = new GuiGraphics(427, 240, buffers);
        lastGui = gui;
        if (level != null && !options.hideGui && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(gui, timer)).isCanceled()) {
            // Only the nine hotbar items and their decorations are drawn between the two GUI
            // events in this stub, unlike Minecraft, which draws the whole HUD there.
            if (player != null) for (int i = 0; i < 9; i++) {
                int x = gui.guiWidth() / 2 - 88 + i * 20, y = gui.guiHeight() - 19;
                gui.renderItem(player.getInventory().getItem(i), x, y);
                gui.renderItemDecorations(font, player.getInventory().getItem(i), x, y);
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, timer));
        }
        if (screen != null) screen.render(gui, 0, 0, partialTick);
        gui.flush();
        buffers.endBatch();
    }

    private void renderLevel(Camera camera, float partialTick, MultiBufferSource.BufferSource buffers) {
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(256.0);
        frustum.prepare(cam.x, cam.y, cam.z);
        Matrix4f modelView = new Matrix4f().rotation(camera.rotation().conjugate(new org.joml.Quaternionf()));
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            PoseStack pose = new PoseStack();
            pose.mulPose(modelView);
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) renderEntities(pose, camera, frustum, partialTick, buffers);
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                // Every block entity of the level is handed to the dispatcher here, with no
                // culling by frustum or visible sections as Minecraft does.
                for (BlockEntity be : level.blockEntities()) blockEntityRenderDispatcher.render(be, partialTick, pose, buffers);
                buffers.endBatch();
            }
            if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) renderHighlight();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, timer, camera));
        }
        if (options.getCameraType().isFirstPerson() && player != null && !player.isInvisible() && player.getMainHandItem().isEmpty()) {
            PoseStack pose = new PoseStack();
            HumanoidArm arm = player.getMainArm();
            int light = entityRenderDispatcher.getPackedLightCoords(player, partialTick);
            if (!NeoForge.EVENT_BUS.post(new RenderArmEvent(pose, buffers, light, player, arm)).isCanceled()
                    && entityRenderDispatcher.getRenderer(player) instanceof PlayerRenderer renderer) {
                if (arm == HumanoidArm.RIGHT) renderer.renderRightHand(pose, buffers, light, player);
                else renderer.renderLeftHand(pose, buffers, light, player);
            }
            buffers.endBatch();
        }
    }

    private void renderEntities(PoseStack pose, Camera camera, Frustum frustum, float partialTick, MultiBufferSource.BufferSource buffers) {
        Vec3 cam = camera.getPosition();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            EntityRenderer<? super Entity> renderer = entityRenderDispatcher.getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x;
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y;
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z;
            entityRenderDispatcher.render(entity, x, y, z, Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, pose, buffers,
                    entityRenderDispatcher.getPackedLightCoords(entity, partialTick));
        }
        buffers.endBatch();
    }

    private void renderHighlight() {
        if (cameraEntity == null) return;
        Vec3 eye = cameraEntity.getEyePosition(1.0F);
        // The pick reaches a fixed 4.5 blocks and ignores entities in this stub, unlike Minecraft,
        // which uses the player's block interaction range and also picks entities.
        Vec3 end = eye.add(cameraEntity.getViewVector(1.0F).scale(4.5));
        hitResult = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, cameraEntity));
        if (hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
            NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(block));
        }
    }
}
