// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> implements net.minecraft.world.level.entity.EntityTypeTest<Entity, T> {
    /**
     * The game's player type is also built with noSummon, making canSummon false; this builder has
     * no such step.
     */
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f).noSave());
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98f, 0.98f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0f, 0.0f));
    public static final EntityType<Arrow> ARROW = register("arrow", Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5f, 1.975f));
    public static final EntityType<Bee> BEE = register("bee", Builder.<Bee>of(Bee::new, MobCategory.CREATURE).sized(0.7f, 0.6f));
    public static final EntityType<Wolf> WOLF = register("wolf", Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE).sized(0.6f, 0.85f));
    public static final EntityType<Creeper> CREEPER = register("creeper", Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6f, 1.7f));
    public static final EntityType<Slime> SLIME = register("slime", Builder.<Slime>of(Slime::new, MobCategory.MONSTER).sized(0.52f, 0.52f));
    public static final EntityType<Hoglin> HOGLIN = register("hoglin", Builder.<Hoglin>of(Hoglin::new, MobCategory.MONSTER).sized(1.3965f, 1.4f));
    public static final EntityType<Warden> WARDEN = register("warden", Builder.<Warden>of(Warden::new, MobCategory.MONSTER).sized(0.9f, 2.9f).fireImmune());
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", Builder.<EnderDragon>of(EnderDragon::new, MobCategory.MONSTER).fireImmune().sized(16.0f, 8.0f));
    public static final EntityType<Monster> ZOMBIE = monster("zombie", 0.6f, 1.95f, false);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 0.6f, 1.99f, false);
    public static final EntityType<Monster> ZOGLIN = monster("zoglin", 1.3965f, 1.4f, false);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", 0.7f, 2.4f, true);
    public static final EntityType<Monster> WITHER = monster("wither", 0.9f, 3.5f, true);
    public static final EntityType<Monster> WITCH = monster("witch", 0.6f, 1.95f, false);
    public static final EntityType<Monster> VINDICATOR = monster("vindicator", 0.6f, 1.95f, false);
    public static final EntityType<net.minecraft.world.entity.monster.Shulker> SHULKER = register("shulker", Builder.<net.minecraft.world.entity.monster.Shulker>of(net.minecraft.world.entity.monster.Shulker::new, MobCategory.MONSTER).fireImmune().sized(1.0f, 1.0f));
    public static final EntityType<Monster> RAVAGER = monster("ravager", 1.95f, 2.2f, false);
    public static final EntityType<net.minecraft.world.entity.animal.PolarBear> POLAR_BEAR = register("polar_bear", Builder.<net.minecraft.world.entity.animal.PolarBear>of(net.minecraft.world.entity.animal.PolarBear::new, MobCategory.CREATURE).sized(1.4f, 1.4f));
    public static final EntityType<net.minecraft.world.entity.monster.piglin.PiglinBrute> PIGLIN_BRUTE = register("piglin_brute", Builder.<net.minecraft.world.entity.monster.piglin.PiglinBrute>of(net.minecraft.world.entity.monster.piglin.PiglinBrute::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> IRON_GOLEM = register("iron_golem", Builder.<net.minecraft.world.entity.animal.IronGolem>of(net.minecraft.world.entity.animal.IronGolem::new, MobCategory.MISC).sized(1.4f, 2.7f));
    public static final EntityType<Monster> ILLUSIONER = monster("illusioner", 0.6f, 1.95f, false);
    public static final EntityType<Monster> GUARDIAN = monster("guardian", 0.85f, 0.85f, false);
    public static final EntityType<Monster> ELDER_GUARDIAN = monster("elder_guardian", 1.9975f, 1.9975f, false);
    public static final EntityType<net.minecraft.world.entity.monster.Ghast> GHAST = register("ghast", Builder.<net.minecraft.world.entity.monster.Ghast>of(net.minecraft.world.entity.monster.Ghast::new, MobCategory.MONSTER).fireImmune().sized(4.0f, 4.0f));
    public static final EntityType<Monster> EVOKER = monster("evoker", 0.6f, 1.95f, false);
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> ENDERMAN = register("enderman", Builder.<net.minecraft.world.entity.monster.EnderMan>of(net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER).sized(0.6f, 2.9f));
    public static final EntityType<Monster> BLAZE = monster("blaze", 0.6f, 1.8f, true);

    /**
     * Each type made here constructs a bare anonymous Monster, whereas the game's ZOMBIE, BLAZE
     * and the rest are typed to and create their own mob classes.
     */
    private static EntityType<Monster> monster(String id, float w, float h, boolean fireImmune) {
        Builder<Monster> b = Builder.<Monster>of((t, l) -> new Monster(t, l) {}, MobCategory.MONSTER).sized(w, h);
        return register(id, fireImmune ? b.fireImmune() : b);
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune, serialize;
    @Nullable private String descriptionId;

    /**
     * Category, summon flag, tracking range and update interval are dropped here; the game keeps
     * them for getCategory, canSummon, clientTrackingRange and updateInterval.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune,
                      EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory; this.serialize = serialize;
        this.fireImmune = fireImmune; this.dimensions = dimensions;
    }

    /**
     * The game returns null when the level's feature flags do not enable this type; the stub
     * always calls the factory.
     */
    @Nullable public T create(Level level) { return factory.create(this, level); }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return serialize; }
    public String getDescriptionId() {
        if (descriptionId == null) { var id = BuiltInRegistries.ENTITY_TYPE.getKey(this); descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'); }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag); }
    @SuppressWarnings("unchecked") @Nullable @Override public T tryCast(Entity e) { return e.getType() == this ? (T) e : null; }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
    }
    public static Optional<EntityType<?>> by(CompoundTag tag) { return byString(tag.getString("id")); }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        // An unknown id gives an empty result silently here; the game also logs a warning naming
        // the skipped id.
        return by(tag).map(t -> (Entity) t.create(level)).map(e -> { e.load(tag); return e; });
    }

    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> fn) {
        // The game loads through a helper that catches a RuntimeException from loading, logs it
        // and treats the entity as absent; here it propagates.
        return create(tag, level).map(fn).map(e -> {
            ListTag ps = tag.getList("Passengers", 10);
            for (int i = 0; i < ps.size(); i++) {
                Entity p = loadEntityRecursive(ps.getCompound(i), level, fn);
                if (p != null) p.startRiding(e, true);
            }
            return e;
        }).orElse(null);
    }

    @Override public String toString() { return "EntityType[" + getDescriptionId() + "]"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true, summon = true, fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((t, l) -> null, category); }
        public Builder<T> sized(float w, float h) { dimensions = EntityDimensions.scalable(w, h); return this; }
        public Builder<T> eyeHeight(float eye) { dimensions = dimensions.withEyeHeight(eye); return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        public Builder<T> clientTrackingRange(int r) { clientTrackingRange = r; return this; }
        public Builder<T> updateInterval(int i) { updateInterval = i; return this; }
        public EntityType<T> build(String id) {
            // The id is unused here; the game's build looks up the data-fixer type for it when the
            // entity saves.
            return new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions, clientTrackingRange, updateInterval);
        }
    }
}
