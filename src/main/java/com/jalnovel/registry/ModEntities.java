/*
 * Declares the mod's entity types in one deferred register and supplies default attributes for
 * four of them. Each type is built from its constructor in the MISC category with a hitbox size, a
 * client tracking range and a position sync interval, and is read later through its holder. The
 * attribute handler reads four of those holders, so it relies on entity types being registered
 * before attribute creation fires.
 */
package com.jalnovel.registry;

import com.jalnovel.entity.AbsorbedBlockEntity;
import com.jalnovel.entity.BarrierEntity;
import com.jalnovel.entity.BlockHoleEntity;
import com.jalnovel.entity.ChainBindEntity;
import com.jalnovel.entity.ContainmentEntity;
import com.jalnovel.entity.HellhoundEntity;
import com.jalnovel.entity.IceSpikeEntity;
import com.jalnovel.entity.MeteorEntity;
import com.jalnovel.entity.MeteorVolleyEntity;
import com.jalnovel.entity.MonarchBeeEntity;
import com.jalnovel.entity.OfudaEntity;
import com.jalnovel.entity.PageBindEntity;
import com.jalnovel.entity.PageEntity;
import com.jalnovel.entity.PageStormEntity;
import com.jalnovel.entity.PetalEntity;
import com.jalnovel.entity.RiftEntity;
import com.jalnovel.entity.RockShellEntity;
import com.jalnovel.entity.RootsEntity;
import com.jalnovel.entity.SealCaptureEntity;
import com.jalnovel.entity.SealCoreEntity;
import com.jalnovel.entity.SealEntity;
import com.jalnovel.entity.SeekingMeteorEntity;
import com.jalnovel.entity.SeismicWaveEntity;
import com.jalnovel.entity.ShadowPlayerEntity;
import com.jalnovel.entity.StormCloudEntity;
import com.jalnovel.entity.TimeFieldEntity;
import com.jalnovel.entity.UnderworldHandEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "jalnovel")
public final class ModEntities {
    private ModEntities() {}

    /**
     * Every holder below belongs to this register; none is bound until the register has been
     * attached to the mod event bus and has run, and calling get() before that throws.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "jalnovel");

    /**
     * MISC keeps these types out of natural spawning. Tracking range counts chunks, so 8 lets
     * clients see it within 128 blocks, capped by the server view distance; updateInterval 10
     * sends its position every 10 ticks, half a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MeteorEntity>> METEOR =
            ENTITY_TYPES.register("meteor", () -> EntityType.Builder.<MeteorEntity>of(MeteorEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).fireImmune().clientTrackingRange(8).updateInterval(10).build("meteor"));

    /**
     * A smaller 0.6 box synced every 2 ticks, five times as often as METEOR.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SeekingMeteorEntity>> SEEKING_METEOR =
            ENTITY_TYPES.register("seeking_meteor", () -> EntityType.Builder.<SeekingMeteorEntity>of(SeekingMeteorEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F).fireImmune().clientTrackingRange(8).updateInterval(2).build("seeking_meteor"));

    /**
     * Synced every tick with a 10-chunk, 160-block tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MeteorVolleyEntity>> METEOR_VOLLEY =
            ENTITY_TYPES.register("meteor_volley", () -> EntityType.Builder.<MeteorVolleyEntity>of(MeteorVolleyEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(1).build("meteor_volley"));

    /**
     * Synced every tick within 8 chunks; its 0.5 cube is the hitbox most types here share.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlockHoleEntity>> BLOCK_HOLE =
            ENTITY_TYPES.register("block_hole", () -> EntityType.Builder.<BlockHoleEntity>of(BlockHoleEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(8).updateInterval(1).build("block_hole"));

    /**
     * A 0.98 cube, just under one block, tracked only within 6 chunks and synced once a second (20
     * ticks).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AbsorbedBlockEntity>> ABSORBED_BLOCK =
            ENTITY_TYPES.register("absorbed_block", () -> EntityType.Builder.<AbsorbedBlockEntity>of(AbsorbedBlockEntity::new, MobCategory.MISC)
                    .sized(0.98F, 0.98F).fireImmune().clientTrackingRange(6).updateInterval(20).build("absorbed_block"));

    /**
     * Tracked within 10 chunks but synced only once per second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RiftEntity>> RIFT =
            ENTITY_TYPES.register("rift", () -> EntityType.Builder.<RiftEntity>of(RiftEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(20).build("rift"));

    /**
     * Synced every tick within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BarrierEntity>> BARRIER =
            ENTITY_TYPES.register("barrier", () -> EntityType.Builder.<BarrierEntity>of(BarrierEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(1).build("barrier"));

    /**
     * The tallest box here at 2.0 blocks high and 0.8 wide, synced once a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IceSpikeEntity>> ICE_SPIKE =
            ENTITY_TYPES.register("ice_spike", () -> EntityType.Builder.<IceSpikeEntity>of(IceSpikeEntity::new, MobCategory.MISC)
                    .sized(0.8F, 2.0F).fireImmune().clientTrackingRange(8).updateInterval(20).build("ice_spike"));

    /**
     * Synced once a second within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TimeFieldEntity>> TIME_FIELD =
            ENTITY_TYPES.register("time_field", () -> EntityType.Builder.<TimeFieldEntity>of(TimeFieldEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(20).build("time_field"));

    /**
     * Not fire immune, unlike most types here, and tracked only 4 chunks (64 blocks) away, synced
     * every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PetalEntity>> PETAL =
            ENTITY_TYPES.register("petal", () -> EntityType.Builder.<PetalEntity>of(PetalEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(2).build("petal"));

    /**
     * No updateInterval is set, so the builder's default applies; this type gets attributes in
     * onCreateAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MonarchBeeEntity>> MONARCH_BEE =
            ENTITY_TYPES.register("monarch_bee", () -> EntityType.Builder.<MonarchBeeEntity>of(MonarchBeeEntity::new, MobCategory.MISC)
                    .sized(0.7F, 0.6F).clientTrackingRange(8).build("monarch_bee"));

    /**
     * Fire can harm it since fireImmune is not set; synced once a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RootsEntity>> ROOTS =
            ENTITY_TYPES.register("roots", () -> EntityType.Builder.<RootsEntity>of(RootsEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(20).build("roots"));

    /**
     * Default sync interval and 10-chunk tracking; this type gets attributes below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HellhoundEntity>> HELLHOUND =
            ENTITY_TYPES.register("hellhound", () -> EntityType.Builder.<HellhoundEntity>of(HellhoundEntity::new, MobCategory.MISC)
                    .sized(0.75F, 1.05F).fireImmune().clientTrackingRange(10).build("hellhound"));

    /**
     * Synced once a second within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UnderworldHandEntity>> UNDERWORLD_HAND =
            ENTITY_TYPES.register("underworld_hand", () -> EntityType.Builder.<UnderworldHandEntity>of(UnderworldHandEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(8).updateInterval(20).build("underworld_hand"));

    /**
     * Synced every 2 ticks within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RockShellEntity>> ROCK_SHELL =
            ENTITY_TYPES.register("rock_shell", () -> EntityType.Builder.<RockShellEntity>of(RockShellEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(8).updateInterval(2).build("rock_shell"));

    /**
     * Synced once a second within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SeismicWaveEntity>> SEISMIC_WAVE =
            ENTITY_TYPES.register("seismic_wave", () -> EntityType.Builder.<SeismicWaveEntity>of(SeismicWaveEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(8).updateInterval(20).build("seismic_wave"));

    /**
     * Wider than tall at 1.0 by 0.5, synced every 2 ticks within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StormCloudEntity>> STORM_CLOUD =
            ENTITY_TYPES.register("storm_cloud", () -> EntityType.Builder.<StormCloudEntity>of(StormCloudEntity::new, MobCategory.MISC)
                    .sized(1.0F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(2).build("storm_cloud"));

    /**
     * Synced every tick within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChainBindEntity>> CHAIN_BIND =
            ENTITY_TYPES.register("chain_bind", () -> EntityType.Builder.<ChainBindEntity>of(ChainBindEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(1).build("chain_bind"));

    /**
     * A 0.3 cube tracked within 6 chunks (96 blocks) and synced every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PageEntity>> PAGE =
            ENTITY_TYPES.register("page", () -> EntityType.Builder.<PageEntity>of(PageEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F).fireImmune().clientTrackingRange(6).updateInterval(2).build("page"));

    /**
     * Synced every 4 ticks, five times a second, within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PageBindEntity>> PAGE_BIND =
            ENTITY_TYPES.register("page_bind", () -> EntityType.Builder.<PageBindEntity>of(PageBindEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(8).updateInterval(4).build("page_bind"));

    /**
     * Synced every tick within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OfudaEntity>> OFUDA =
            ENTITY_TYPES.register("ofuda", () -> EntityType.Builder.<OfudaEntity>of(OfudaEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).fireImmune().clientTrackingRange(8).updateInterval(1).build("ofuda"));

    /**
     * Synced every 4 ticks within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PageStormEntity>> PAGE_STORM =
            ENTITY_TYPES.register("page_storm", () -> EntityType.Builder.<PageStormEntity>of(PageStormEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(4).build("page_storm"));

    /**
     * A 0.6 by 1.8 box with eye height 1.62, the same as a standing player's; it has no fire
     * immunity and the default sync interval, and gets attributes below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowPlayerEntity>> SHADOW_PLAYER =
            ENTITY_TYPES.register("shadow_player", () -> EntityType.Builder.<ShadowPlayerEntity>of(ShadowPlayerEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(10).build("shadow_player"));

    /**
     * Synced once a second within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SealEntity>> SEAL =
            ENTITY_TYPES.register("seal", () -> EntityType.Builder.<SealEntity>of(SealEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(20).build("seal"));

    /**
     * The widest tracking range here, 12 chunks or 192 blocks, synced once a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ContainmentEntity>> CONTAINMENT =
            ENTITY_TYPES.register("containment", () -> EntityType.Builder.<ContainmentEntity>of(ContainmentEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(12).updateInterval(20).build("containment"));

    /**
     * Synced every tick within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SealCaptureEntity>> SEAL_CAPTURE =
            ENTITY_TYPES.register("seal_capture", () -> EntityType.Builder.<SealCaptureEntity>of(SealCaptureEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(1).build("seal_capture"));

    /**
     * A 0.9 by 1.5 box tracked only within 4 chunks and synced once a second; this type gets
     * attributes below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SealCoreEntity>> SEAL_CORE =
            ENTITY_TYPES.register("seal_core", () -> EntityType.Builder.<SealCoreEntity>of(SealCoreEntity::new, MobCategory.MISC)
                    .sized(0.9F, 1.5F).fireImmune().clientTrackingRange(4).updateInterval(20).build("seal_core"));

    /**
     * Fills in default attributes for four types by building each class's own createAttributes
     * result; the game cannot create a living entity whose type has no attributes registered, so
     * any new living type needs a put here.
     */
    @SubscribeEvent
    public static void onCreateAttributes(EntityAttributeCreationEvent event) {
        // Each get() needs its entity type already bound, which holds because this event fires
        // after registration.
        event.put(MONARCH_BEE.get(), MonarchBeeEntity.createAttributes().build());
        event.put(HELLHOUND.get(), HellhoundEntity.createAttributes().build());
        event.put(SHADOW_PLAYER.get(), ShadowPlayerEntity.createAttributes().build());
        event.put(SEAL_CORE.get(), SealCoreEntity.createAttributes().build());
    }
}
