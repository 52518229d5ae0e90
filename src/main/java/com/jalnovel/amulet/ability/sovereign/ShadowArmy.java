package com.jalnovel.amulet.ability.sovereign;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.amulet.Amulets;
import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.ShadowPlayerEntity;
import com.jalnovel.network.FxPacket;
import com.jalnovel.network.ShadowSoldierPacket;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.PlayerData;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The Shadow Army — enemies and other players the sovereign kills are
 * extracted into a roster, and later raised as shadow soldiers that fight for
 * him until their time runs out or he dismisses them.
 *
 * <p>The roster is data stored on the player. Every recruit has a weight, and
 * the sum cannot pass the amulet's {@link AriseAbility#budget budget}; a thing
 * heavier than the whole budget cannot be claimed at all.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class ShadowArmy {
    private ShadowArmy() {}

    /** Ticks a shadow takes to rise before its AI wakes. */
    public static final int RISE_TICKS = 24;

    /**
     * Extraction timing: when the soul starts flying to the killer, and when
     * it arrives and the extraction is announced.
     */
    public static final int EXTRACT_LAUNCH_TICKS = 22;
    public static final int EXTRACT_ARRIVE_TICKS = 38;

    private static final String ROSTER_KEY = "shadow_army";

    /** Tags a soldier so a body saved with the world is dropped on load. */
    private static final String SOLDIER_TAG = "jalnovel.shadow_soldier";

    /** Ticks between the soldiers' commands — re-evaluating every tick would jitter. */
    private static final int COMMAND_TICKS = 5;

    /** Ticks between one soldier's rising and the next. */
    private static final int STAGGER_TICKS = 3;

    /** The radius a soldier scans for a foe. */
    private static final double GUARD_RADIUS = 20.0;
    /** Inside this a soldier stays where it is. */
    private static final double FOLLOW_DISTANCE = 7.0;
    /** Past this a soldier is teleported back to its owner. */
    private static final double LEASH_DISTANCE = 40.0;

    /** The weight of an extracted player. */
    public static final int PLAYER_COST = 5;

    /** Fixed weights; any other mob weighs one per 30 points of max health. */
    private static final Map<EntityType<?>, Integer> COSTS = Map.ofEntries(
            Map.entry(EntityType.WITHER_SKELETON, 2), Map.entry(EntityType.ENDERMAN, 2),
            Map.entry(EntityType.BLAZE, 2), Map.entry(EntityType.WITCH, 2),
            Map.entry(EntityType.VINDICATOR, 2), Map.entry(EntityType.HOGLIN, 2),
            Map.entry(EntityType.ZOGLIN, 2), Map.entry(EntityType.GHAST, 2),
            Map.entry(EntityType.GUARDIAN, 2), Map.entry(EntityType.SHULKER, 2),
            Map.entry(EntityType.POLAR_BEAR, 2), Map.entry(EntityType.IRON_GOLEM, 3),
            Map.entry(EntityType.EVOKER, 3), Map.entry(EntityType.ILLUSIONER, 3),
            Map.entry(EntityType.PIGLIN_BRUTE, 3), Map.entry(EntityType.RAVAGER, 5),
            Map.entry(EntityType.ELDER_GUARDIAN, 8), Map.entry(EntityType.WITHER, 10),
            Map.entry(EntityType.WARDEN, 15), Map.entry(EntityType.ENDER_DRAGON, 50));

    /** A living soldier: its owner, its body, and its lifetime. */
    private static final class Soldier {
        final UUID owner;
        final Mob mob;
        final long spawnedAt;
        final long expiresAt;
        boolean risen;
        int command;

        Soldier(UUID owner, Mob mob, long spawnedAt, long expiresAt) {
            this.owner = owner;
            this.mob = mob;
            this.spawnedAt = spawnedAt;
            this.expiresAt = expiresAt;
        }
    }

    /** Every soldier, by its entity's UUID. */
    private static final Map<UUID, Soldier> SOLDIERS = new ConcurrentHashMap<>();
    private static int clock;

    /** Whose soldier this is, or {@code null} — the test every system asks first. */
    @Nullable
    public static UUID ownerOf(Entity entity) {
        Soldier soldier = SOLDIERS.get(entity.getUUID());
        // A UUID match alone is not enough: only the very object that was enlisted counts, so
        // another entity that comes to share the UUID is never taken for a soldier.
        return soldier != null && soldier.mob == entity ? soldier.owner : null;
    }

    /**
     * The owner of the soldier behind an entity: the entity itself, or up to
     * two steps along its {@link TraceableEntity#getOwner} chain (a projectile
     * to its shooter).
     */
    @Nullable
    private static UUID commanderOf(@Nullable Entity entity) {
        // Checks the entity itself and then at most two owners up its chain, so an arrow from a
        // soldier's vex-like summon or a soldier's own projectile both resolve; anything further
        // removed is not traced.
        for (int hops = 0; entity != null && hops < 3; hops++) {
            UUID owner = ownerOf(entity);
            if (owner != null) return owner;
            entity = entity instanceof TraceableEntity traceable ? traceable.getOwner() : null;
        }
        return null;
    }

    /** The owner behind a damage: the causing entity first, then the direct one. */
    @Nullable
    private static UUID commanderOf(DamageSource source) {
        UUID direct = commanderOf(source.getEntity());
        return direct != null ? direct : commanderOf(source.getDirectEntity());
    }

    // ------------------------------------------------------------------ data

    /**
     * One claimed thing: the registry id it rises as, its weight, and the
     * entity data it is rebuilt with — the kept details for a mob, the
     * snapshot of a player.
     */
    public record Recruit(ResourceLocation type, int cost, CompoundTag details) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("type", type.toString());
            tag.putInt("cost", cost);
            tag.put("details", details);
            return tag;
        }

        @Nullable
        static Recruit load(CompoundTag tag) {
            ResourceLocation type = ResourceLocation.tryParse(tag.getString("type"));
            // A missing or zero cost loads as 1, so no recruit is ever free. An unreadable type
            // yields null, and roster() leaves it out, so the next write of the roster drops it
            // for good.
            return type == null ? null
                    : new Recruit(type, Math.max(1, tag.getInt("cost")), tag.getCompound("details"));
        }
    }

    /** The saved keys a risen soldier keeps, so it looks like the body it came from. */
    private static final Set<String> KEPT_DETAILS = Set.of(
            "Size", "IsBaby", "powered", "VillagerData", "Variant", "variant", "Type", "Color",
            "MainGene", "HiddenGene", "HandItems", "ArmorItems");

    public static List<Recruit> roster(ServerPlayer player) {
        ListTag list = PlayerData.get(player).getList(ROSTER_KEY, Tag.TAG_COMPOUND);
        List<Recruit> roster = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Recruit recruit = Recruit.load(list.getCompound(i));
            if (recruit != null) roster.add(recruit);
        }
        return roster;
    }

    private static void setRoster(ServerPlayer player, List<Recruit> roster) {
        ListTag list = new ListTag();
        roster.forEach(recruit -> list.add(recruit.save()));
        PlayerData.get(player).put(ROSTER_KEY, list);
    }

    /** The total weight of a roster. */
    public static int strength(List<Recruit> roster) {
        return roster.stream().mapToInt(Recruit::cost).sum();
    }

    public static int cost(Mob mob) {
        Integer cost = COSTS.get(mob.getType());
        // Rounds to nearest, never below one. A 20-health mob gives 0.67 and weighs 1, a 45-health
        // mob gives 1.5 and weighs 2, a 100-health mob gives 3.33 and weighs 3.
        return cost != null ? cost : Math.max(1, Math.round(mob.getMaxHealth() / 30.0f));
    }

    /**
     * Whether a kill can be claimed: any player but the killer himself, or a
     * hostile, neutral or golem mob that isn't bound to anyone and has a
     * registry id.
     */
    private static boolean canExtract(LivingEntity dead, ServerPlayer killer) {
        // Another player is always claimable, whatever his state. Only killing yourself is
        // excluded.
        if (dead instanceof ServerPlayer victim) return victim != killer;
        return dead instanceof Mob mob && (mob instanceof Enemy || mob instanceof NeutralMob || mob instanceof AbstractGolem)
                && !(mob instanceof Summons.Owned)
                && ownerOf(mob) == null
                && BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()) != null;
    }

    /** Claim a kill into the roster, if it fits the budget. */
    private static void extract(ServerPlayer player, LivingEntity dead, int budget) {
        int cost = dead instanceof Mob mob ? cost(mob) : PLAYER_COST;
        Component name = dead instanceof Player ? dead.getName() : dead.getType().getDescription();
        // Heavier than the whole budget: it can never fit, which gets a different message from a
        // roster that is merely full.
        if (cost > budget) {
            player.displayClientMessage(Component.translatable("message.jalnovel.arise_too_mighty", name)
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
            return;
        }
        List<Recruit> roster = new ArrayList<>(roster(player));
        int used = strength(roster);
        if (used + cost > budget) {
            player.displayClientMessage(Component.translatable("message.jalnovel.arise_full", name, used, budget)
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        roster.add(recruit(dead, cost));
        setRoster(player, roster);
        extraction(player, dead, name, used + cost, budget);
    }

    private static Recruit recruit(LivingEntity dead, int cost) {
        if (dead instanceof ServerPlayer victim) {
            // A player always rises as the shadow-player type, rebuilt from the snapshot and not
            // from his own entity type.
            return new Recruit(BuiltInRegistries.ENTITY_TYPE.getKey(ModEntities.SHADOW_PLAYER.get()),
                    cost, ShadowPlayerEntity.snapshot(victim));
        }
        // Only the keys in KEPT_DETAILS are kept. Position, health, UUID and the rest of the saved
        // data are dropped.
        CompoundTag saved = dead.saveWithoutId(new CompoundTag());
        CompoundTag details = new CompoundTag();
        for (String key : KEPT_DETAILS) {
            Tag value = saved.get(key);
            if (value != null) details.put(key, value.copy());
        }
        return new Recruit(BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType()), cost, details);
    }

    /**
     * The extraction effect: the soul is drawn out of the body and flies to
     * the killer, with staged sounds and a message once it arrives.
     */
    private static void extraction(ServerPlayer player, LivingEntity dead, Component name, int used, int budget) {
        ServerLevel level = player.serverLevel();
        Vec3 feet = dead.position();
        Vec3 body = feet.add(0, dead.getBbHeight() * 0.5, 0);
        Vec3 chest = player.position().add(0, player.getBbHeight() * 0.6, 0);
        // The animation rides one packet from the death spot to the chest;
        // everyone near the body gets it, and the killer gets it even from
        // farther away.
        FxPacket fx = new FxPacket(FxPacket.Kind.SHADOW_EXTRACT, feet, chest, dead.getBbHeight());
        PacketDistributor.sendToPlayersNear(level, null, feet.x, feet.y, feet.z, 96,
                fx, new CustomPacketPayload[0]);
        // Players within 96 blocks already got the packet, so the killer is sent a copy only when
        // he is farther away.
        if (player.distanceToSqr(feet) > 96.0 * 96.0) {
            PacketDistributor.sendToPlayer(player, fx, new CustomPacketPayload[0]);
        }
        // Beat 1 — the cast takes the body, and a low deepslate break follows.
        Sounds.play(level, feet, SoundEvents.ILLUSIONER_CAST_SPELL, 1.0f, 0.6f);
        Sounds.play(level, feet, SoundEvents.SCULK_CATALYST_BLOOM, 1.4f, 0.7f);
        ServerScheduler.schedule(3, () ->
                Sounds.play(level, feet, SoundEvents.DEEPSLATE_BREAK, 1.2f, 0.5f));
        // Beat 2 — the soul breaks free: a crack, then the soul voice.
        ServerScheduler.schedule(5, () ->
                Sounds.play(level, feet, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.4f, 1.8f));
        ServerScheduler.schedule(10, () ->
                Sounds.play(level, body, SoundEvents.SOUL_ESCAPE.value(), 1.2f, 0.55f));
        // Beat 3 — a second, higher crack, then the eye-launch whoosh starting
        // the flight to the killer.
        ServerScheduler.schedule(14, () ->
                Sounds.play(level, feet, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.3f, 2.0f));
        ServerScheduler.schedule(EXTRACT_LAUNCH_TICKS, () -> {
            Sounds.play(level, body, SoundEvents.ENDER_EYE_LAUNCH, 1.0f, 0.5f);
            Sounds.play(level, body, SoundEvents.SOUL_ESCAPE.value(), 1.0f, 0.8f);
        });
        // Beat 4 — the arrival at the player: anchor charge and amethyst, a
        // bell only he hears, and the count.
        ServerScheduler.schedule(EXTRACT_ARRIVE_TICKS, () -> {
            // Gone or in another dimension: the arrival effects are skipped, but the roster
            // already holds the recruit.
            if (player.isRemoved() || player.level() != level) return;
            Vec3 at = player.position();
            Sounds.play(level, at, SoundEvents.RESPAWN_ANCHOR_CHARGE, 0.9f, 0.8f);
            Sounds.play(level, at, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0f, 0.6f);
            player.playNotifySound(SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.5f, 1.8f);
            player.displayClientMessage(Component.translatable(
                    "message.jalnovel.arise_extracted", name, used, budget).withStyle(ChatFormatting.DARK_PURPLE), true);
        });
    }

    /**
     * Raises every recruit on the roster and empties it. Each soldier gets a
     * spot in ranks of seven behind the player and rises a few ticks after the
     * one before. Recruits whose type is no longer registered are skipped.
     * Returns how many were called.
     */
    public static int raise(ServerPlayer player, int lifetimeTicks) {
        List<Recruit> roster = roster(player);
        // The roster is emptied before anything rises. A recruit whose type is gone, or whose rise
        // is abandoned because the owner died, left or changed dimension, is not put back.
        setRoster(player, List.of());
        ServerLevel level = player.serverLevel();
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        int risen = 0;
        for (Recruit recruit : roster) {
            // The entity registry answers an unknown id with its default type, so the key is
            // checked first and a missing type is skipped instead of rising as that default.
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(recruit.type())) continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(recruit.type());
            if (type == null) continue;
            // The spot is fixed now, from where the player stands and faces at the call, not from
            // where he is when the soldier rises.
            Vec3 spot = spot(level, player, type, risen, yaw);
            // The first soldier rises after 8 ticks and each next one 3 ticks later. The seventh
            // (index 6) rises at 26 ticks and the fifteenth (index 14) at 50.
            ServerScheduler.schedule(8 + risen * STAGGER_TICKS, () ->
                    rise(level, player, recruit, type, spot, lifetimeTicks));
            risen++;
        }
        return risen;
    }

    /** The formation spot for soldier {@code index}, on clear ground behind the player. */
    private static Vec3 spot(ServerLevel level, ServerPlayer player, EntityType<?> type, int index, float yaw) {
        // Ranks of seven. Index 9 is rank 1, file 2.
        int rank = index / 7;
        int file = index % 7;
        double half = type.getWidth() * 0.5;
        for (int jitter = 0; jitter < 8; jitter++) {
            // Adding pi puts the row behind the player. File minus 3 centres it, so files 0 to 6
            // sit at -1.26 to +1.26 radians around that line. Retries swing 0.30 radians at a
            // time, alternately to either side.
            double angle = yaw + Math.PI + (file - 3) * 0.42 + (jitter % 2 == 0 ? 1 : -1) * (jitter / 2) * 0.30;
            // Rank 0 for a 0.6-wide mob starts 3.3 blocks back and rank 1 starts 5.5. Every third
            // retry steps out another 0.8.
            double distance = 3.0 + rank * 2.2 + half + (jitter / 3) * 0.8;
            // Minus sine for x and plus cosine for z is the game's facing direction for a yaw, so
            // angle yaw points where the player looks.
            double x = player.getX() - Math.sin(angle) * distance;
            double z = player.getZ() + Math.cos(angle) * distance;
            Double ground = Frost.groundY(level, x, player.getY(), z, 3, 6);
            // No ground within reach of the player's height: try the next angle.
            if (ground == null) continue;
            AABB box = new AABB(x - half, ground, z - half, x + half, ground + type.getHeight(), z + half);
            if (level.noCollision(box)) return new Vec3(x, ground, z);
        }
        // Nowhere clear: rise where the player stands.
        return player.position();
    }

    private static void rise(ServerLevel level, ServerPlayer owner, Recruit recruit,
                             EntityType<?> type, Vec3 spot, int lifetimeTicks) {
        // The owner may have died, logged out, or changed dimension since
        // this was scheduled.
        if (owner.isRemoved() || !owner.isAlive() || owner.level() != level) return;
        if (!(type.create(level) instanceof Mob mob)) return;
        try {
            // Loaded from a copy so the recruit's tag stays untouched. Position, rotation, air and
            // health are set after the load, so nothing in the details can override them.
            mob.load(recruit.details().copy());
        } catch (RuntimeException e) {
            JalnoVel.LOGGER.warn("Couldn't restore the look of a shadow {}", recruit.type(), e);
        }
        float yaw = owner.getYRot();
        mob.moveTo(spot.x, spot.y, spot.z, yaw, 0.0f);
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setAirSupply(mob.getMaxAirSupply());
        mob.setHealth(mob.getMaxHealth());
        mob.setPersistenceRequired();
        mob.setCanPickUpLoot(false);
        // Kept hand and armour items never drop when the soldier dies.
        for (EquipmentSlot slot : EquipmentSlot.values()) mob.setDropChance(slot, 0.0f);
        // Named as the shadow of what it was (a player's shadow by the
        // victim's name).
        mob.setCustomName(Component.translatable("entity.jalnovel.shadow_soldier",
                mob instanceof ShadowPlayerEntity shadow ? shadow.victimName() : type.getDescription()));
        // Piglins and hoglins must never zombify.
        if (mob instanceof AbstractPiglin piglin) piglin.setImmuneToZombification(true);
        if (mob instanceof Hoglin hoglin) hoglin.setImmuneToZombification(true);
        // A warden must not dig back into the ground.
        if (mob instanceof Warden) holdAboveGround(mob);
        // While rising it stands still and can't be hurt; the tick handler
        // wakes it once RISE_TICKS have passed.
        mob.setNoAi(true);
        mob.setInvulnerable(true);
        // Enlisted before being added, so handlers that run while it joins the world already find
        // it in SOLDIERS.
        enlist(mob, owner.getUUID(), level.getGameTime(), level.getGameTime() + lifetimeTicks, false);
        // Removing the entry here keeps a body that never entered the world from being counted or
        // ticked as a soldier.
        if (!level.addFreshEntity(mob)) {
            // Refused by the world: forget the soldier again.
            SOLDIERS.remove(mob.getUUID());
            return;
        }
        // The rising: a shadow pool under the spot, ink and portal particles,
        // and the sounds.
        PacketDistributor.sendToPlayersTrackingEntity(mob,
                new FxPacket(FxPacket.Kind.SHADOW_POOL, spot, mob.getBbWidth()), new CustomPacketPayload[0]);
        level.sendParticles(ParticleTypes.SQUID_INK, spot.x, spot.y + 0.1, spot.z,
                10, mob.getBbWidth() * 0.4, 0.05, mob.getBbWidth() * 0.4, 0.02);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, spot.x, spot.y + 0.2, spot.z,
                16, mob.getBbWidth() * 0.5, 0.3, mob.getBbWidth() * 0.5, 0.03);
        Sounds.play(level, spot, SoundEvents.SCULK_CATALYST_BLOOM, 1.2f, 0.6f);
        Sounds.play(level, spot, SoundEvents.SOUL_ESCAPE.value(), 1.0f, 0.45f + level.random.nextFloat() * 0.2f);
    }

    // ---------------------------------------------------------------- minds

    /** Enlist a mob into the army — for risen soldiers and for mobs a soldier brings into the world. */
    private static void enlist(Mob mob, UUID owner, long spawnedAt, long expiresAt, boolean risen) {
        Soldier soldier = new Soldier(owner, mob, spawnedAt, expiresAt);
        soldier.risen = risen;
        SOLDIERS.put(mob.getUUID(), soldier);
        mob.addTag(SOLDIER_TAG);
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (SOLDIERS.isEmpty() || !(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide) return;
        Soldier soldier = SOLDIERS.get(living.getUUID());
        if (soldier == null) return;
        // A dead soldier's entry stays until the death handler dissolves it a tick later.
        if (soldier.mob != living || !living.isAlive()) return; // a stale key, pruned on death
        ServerLevel level = (ServerLevel) living.level();
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(soldier.owner);
        long now = level.getGameTime();
        // An owner in another dimension counts as gone, so crossing a portal ends the whole army.
        if (owner == null || !owner.isAlive() || owner.level() != level || now >= soldier.expiresAt) {
            // The owner is gone, or the soldier's time is up.
            dissolve(soldier);
            // Cancelled so the discarded body does not run this tick.
            event.setCanceled(true);
            return;
        }
        Mob mob = (Mob) living;
        mob.clearFire(); // soldiers don't burn

        if (!soldier.risen) {
            // A soldier spawned at game time 1000 stays frozen and invulnerable until 1024.
            if (now - soldier.spawnedAt < RISE_TICKS) {
                // Still rising.
                return;
            }
            soldier.risen = true;
            mob.setNoAi(false);
            mob.setInvulnerable(false);
            mob.playAmbientSound();
        }

        keepLoyal(mob, owner);
        // The counter starts at zero, so a soldier is commanded on its first awake tick and every
        // 5 ticks after. Loyalty is checked every tick.
        if (--soldier.command <= 0) {
            soldier.command = COMMAND_TICKS;
            command(mob, owner);
        }
    }

    /** Drop any target the owner doesn't count as a foe. */
    private static void keepLoyal(Mob mob, ServerPlayer owner) {
        Brain<?> brain = mob.getBrain();
        forgetUnless(brain, MemoryModuleType.ATTACK_TARGET, owner);
        if (mob instanceof Warden warden) {
            warden.clearAnger(owner);
            forgetUnless(brain, MemoryModuleType.ROAR_TARGET, owner);
            // Renew the dig hold every 100 ticks, or whenever it has lapsed.
            if (mob.tickCount % 100 == 0 || !brain.hasMemoryValue(MemoryModuleType.DIG_COOLDOWN)) {
                holdAboveGround(warden);
            }
        }
        LivingEntity target = mob.getTarget();
        if (target != null && !Summons.isFoe(owner, target)) mob.setTarget(null);
    }

    /** Keeps a warden from digging into the ground for 1200 ticks. */
    private static void holdAboveGround(Mob warden) {
        warden.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, 1200L);
    }

    private static void forgetUnless(Brain<?> brain, MemoryModuleType<LivingEntity> memory, ServerPlayer owner) {
        // getMemory fails on a memory the brain never registered, hence this check before any
        // read.
        if (!brain.checkMemory(memory, MemoryStatus.REGISTERED)) return;
        LivingEntity heard = brain.getMemory(memory).orElse(null);
        if (heard != null && !Summons.isFoe(owner, heard)) brain.eraseMemory(memory);
    }

    /** What the mob means to fight: brain memory first, then the plain target. */
    @Nullable
    private static LivingEntity currentTarget(Mob mob) {
        Brain<?> brain = mob.getBrain();
        if (brain.checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
            LivingEntity heard = brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
            if (heard != null) return heard;
        }
        return mob.getTarget();
    }

    /** Attack a foe near the owner, otherwise follow him. */
    private static void command(Mob mob, ServerPlayer owner) {
        LivingEntity target = currentTarget(mob);
        // The leash is measured from the owner to the target, not from the soldier. A foe is
        // searched within 20 blocks of the soldier but only taken if it is within 28 of the owner.
        double leash = 28.0;
        // A current target is kept while it lives and stays near the owner. Only then is a new one
        // sought.
        if (target == null || !target.isAlive() || target.distanceToSqr(owner) > leash * leash) {
            target = Summons.findTarget(owner, mob.position(), GUARD_RADIUS, null);
            if (target != null && target.distanceToSqr(owner) <= leash * leash) {
                attack(mob, target);
            } else {
                // A cleared task must not outlive the foe that earned it.
                target = null;
                mob.setTarget(null);
                if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
                    mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                }
            }
        }
        // A soldier with a live target never follows, however far it strays, until the target dies
        // or leaves the leash.
        if (target == null) follow(mob, owner);
    }

    /** A warden is angered at the target, every other mob simply told. */
    private static void attack(Mob mob, LivingEntity target) {
        mob.setTarget(target);
        // A warden acts on anger, so setting its target alone is not enough. Brain-driven mobs
        // need the memory, and goal-driven ones read setTarget.
        if (mob instanceof Warden warden) {
            warden.increaseAngerAt(target, 100, false);
            warden.setAttackTarget(target);
        } else if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
            mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        }
    }

    /** Keep near the owner: stay within seven blocks, teleport back past forty. */
    private static void follow(Mob mob, ServerPlayer owner) {
        double distance = mob.distanceToSqr(owner);
        // Squared distances: past 1600 the soldier is recalled, under 49 it stays.
        if (distance > LEASH_DISTANCE * LEASH_DISTANCE) {
            recall(mob, owner);
        } else if (distance < FOLLOW_DISTANCE * FOLLOW_DISTANCE) {
            // Close enough: stay put.
        } else if (mob instanceof FlyingMob) {
            // Flyers are steered directly, above the owner.
            mob.getMoveControl().setWantedPosition(owner.getX(), owner.getY() + 3, owner.getZ(), 1.0);
        } else if (mob.getBrain().checkMemory(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED)) {
            // Walks at 1.2 speed and counts as arrived within 3 blocks.
            mob.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(owner, 1.2f, 3));
        } else {
            // Mobs without a walk-target memory path the old way.
            mob.getNavigation().moveTo(owner, 1.25);
        }
    }

    /** Too far back: teleport to clear ground near the owner. */
    private static void recall(Mob mob, ServerPlayer owner) {
        ServerLevel level = (ServerLevel) mob.level();
        // Ten random tries within three blocks of the owner on each axis. If all fail the soldier
        // stays where it is and is tried again at the next command, 5 ticks later.
        for (int jitter = 0; jitter < 10; jitter++) {
            double x = owner.getX() + (level.random.nextDouble() - 0.5) * 6.0;
            double z = owner.getZ() + (level.random.nextDouble() - 0.5) * 6.0;
            Double ground = Frost.groundY(level, x, owner.getY(), z, 3, 6);
            if (ground == null) continue;
            AABB box = mob.getBoundingBox().move(x - mob.getX(), ground - mob.getY(), z - mob.getZ());
            // The mob's own box is ignored, so only other things block the landing spot.
            if (!level.noCollision(mob, box)) continue;
            // A vanish effect where it leaves, a reveal effect where it arrives.
            PacketDistributor.sendToPlayersTrackingEntity(mob,
                    new FxPacket(FxPacket.Kind.SHADOW_VANISH, mob.position(), mob.getBbHeight()), new CustomPacketPayload[0]);
            // The vanish effect is sent before the move, at the old spot, and the reveal after it,
            // at the new one.
            mob.teleportTo(x, ground, z);
            mob.getNavigation().stop();
            PacketDistributor.sendToPlayersTrackingEntity(mob,
                    new FxPacket(FxPacket.Kind.SHADOW_REVEAL, mob.position(), mob.getBbHeight()), new CustomPacketPayload[0]);
            return;
        }
    }

    /** Forget a soldier and melt its body away, with effect and sound. */
    private static void dissolve(Soldier soldier) {
        // Removes only this very entry, so a newer soldier under the same UUID is left alone.
        SOLDIERS.remove(soldier.mob.getUUID(), soldier);
        Mob mob = soldier.mob;
        // A body already gone only loses its entry, with no effect and no sound.
        if (mob.isRemoved()) return;
        if (mob.level() instanceof ServerLevel level) {
            Vec3 at = mob.position();
            PacketDistributor.sendToPlayersTrackingEntity(mob,
                    new FxPacket(FxPacket.Kind.SHADOW_DISSOLVE, at, mob.getBbHeight()), new CustomPacketPayload[0]);
            level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y + mob.getBbHeight() * 0.5, at.z,
                    14, mob.getBbWidth() * 0.4, mob.getBbHeight() * 0.3, mob.getBbWidth() * 0.4, 0.02);
            Sounds.play(level, at, SoundEvents.SOUL_ESCAPE.value(), 0.9f, 0.55f);
        }
        // A slime of size one leaves no smaller slimes behind.
        if (mob instanceof Slime slime) slime.setSize(1, false);
        mob.discard();
    }

    /** Dissolve every soldier of an owner. */
    public static void dismiss(UUID owner) {
        // Walks a snapshot, since dissolve removes entries as it goes.
        for (Soldier soldier : List.copyOf(SOLDIERS.values())) {
            if (soldier.owner.equals(owner)) dissolve(soldier);
        }
    }

    // ------------------------------------------------------------ anchoring

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // Runs at lowest priority, after every other handler. A death that another handler cancels
        // is not delivered here, so it is never claimed.
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        Soldier soldier = SOLDIERS.get(dead.getUUID());
        if (soldier != null && soldier.mob == dead) {
            // A fallen soldier is never claimed; it dissolves a tick later.
            ServerScheduler.schedule(1, () -> dissolve(soldier));
            return;
        }
        // A kill by a player carrying an arise amulet that is off cooldown is
        // extracted.
        if (event.getSource().getEntity() instanceof ServerPlayer claimer && canExtract(dead, claimer)) {
            // Only the causing entity is checked, so a player's arrow kill is claimed but a kill
            // by one of his soldiers is not.
            var arise = Amulets.find(claimer, AriseAbility.class);
            // Extraction works only while the arise ability is off cooldown. Otherwise the kill is
            // simply lost.
            if (arise != null && AbilityCooldowns.remainingTicks(claimer, arise.origin()) <= 0) {
                extract(claimer, dead, arise.ability().budget());
            }
        }
    }

    /** A soldier drops no loot and no experience. */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (ownerOf(event.getEntity()) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (ownerOf(event.getEntity()) != null) event.setCanceled(true);
    }

    // ---------------------------------------------------------- loyalty

    /** A soldier may only pick a target its owner counts as a foe. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity toward = event.getNewAboutToBeSetTarget();
        if (toward == null || SOLDIERS.isEmpty() || event.getEntity().level().isClientSide) return;
        UUID owner = ownerOf(event.getEntity());
        if (owner == null) return;
        ServerPlayer master = event.getEntity().getServer().getPlayerList().getPlayer(owner);
        // An offline owner names no foes, so his soldier may not take any target.
        if (master == null || !Summons.isFoe(master, toward)) event.setCanceled(true);
    }

    /**
     * Damage done by a soldier (or its projectiles) only lands on its owner's
     * foes, and a soldier can't be hurt by its owner or his summons.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        // Runs at high priority. A soldier's damage is judged first, then damage to a soldier.
        LivingEntity victim = event.getEntity();
        if (SOLDIERS.isEmpty() || victim.level().isClientSide) return;
        UUID bladeLord = commanderOf(event.getSource());
        // Damage traced to a soldier of an offline owner is always cancelled.
        if (bladeLord != null) {
            ServerPlayer master = victim.getServer().getPlayerList().getPlayer(bladeLord);
            if (master == null || !Summons.isFoe(master, victim)) event.setCanceled(true);
            return;
        }
        UUID owner = ownerOf(victim);
        if (owner == null) return;
        Entity attacker = event.getSource().getEntity();
        // Only the owner and his own summons are blocked. Other players and mobs can hurt a
        // soldier.
        if (attacker != null && (owner.equals(attacker.getUUID())
                || attacker instanceof Summons.Owned ours && owner.equals(ours.summonerId()))) {
            event.setCanceled(true);
        }
    }

    /**
     * A soldier's explosion breaks no blocks and only hits its owner's foes.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (SOLDIERS.isEmpty()) return;
        Explosion blast = event.getExplosion();
        // The indirect source is tried first, so a blast launched by a soldier is traced to it
        // before the projectile that carried it.
        UUID owner = commanderOf(blast.getIndirectSourceEntity());
        if (owner == null) owner = commanderOf(blast.getDirectSourceEntity());
        if (owner == null) return; // not a soldier's blast
        // Clearing the list means the blast breaks no blocks.
        event.getAffectedBlocks().clear();
        // With the owner offline the filter removes every entity. Non-living entities are always
        // spared.
        Player master = event.getLevel().getPlayerByUUID(owner);
        // No owner to name a foe against: spare everyone.
        event.getAffectedEntities().removeIf(entity -> master == null || !(entity instanceof LivingEntity victim)
                || !Summons.isFoe(master, victim));
    }

    /** Soldiers never grief. */
    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        if (event.getEntity() != null && ownerOf(event.getEntity()) != null) event.setCanGrief(false);
    }

    /** Soldiers never convert into another mob. */
    @SubscribeEvent
    public static void onConversion(LivingConversionEvent.Pre event) {
        if (ownerOf(event.getEntity()) != null) event.setCanceled(true);
    }

    /**
     * An effect a soldier puts on its own owner is removed on the next tick.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        Entity cause = event.getEffectSource();
        LivingEntity host = event.getEntity();
        if (cause == null || !(host instanceof ServerPlayer vessel)) return;
        // True only when the effect traces back to one of this player's own soldiers.
        if (!vessel.getUUID().equals(commanderOf(cause))) return;
        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        // The effect is allowed in and removed a tick later.
        ServerScheduler.schedule(1, () -> vessel.removeEffect(effect));
    }

    // ----------------------------------------------------------- life cycle

    /**
     * Soldiers saved with the world are not loaded back; mobs a soldier brings
     * into the world join its owner's army.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        if (event.loadedFromDisk()) {
            // A tagged body from disk has no soldier entry anymore: drop it.
            if (entity.getTags().contains(SOLDIER_TAG)) event.setCanceled(true);
            return;
        }
        // A mob with an owner link, such as an evoker's vexes, joins the army when its owner is a
        // soldier.
        if (entity instanceof Mob mob && entity instanceof TraceableEntity traceable
                && traceable.getOwner() != null) {
            Soldier master = SOLDIERS.get(traceable.getOwner().getUUID());
            // Backdated by RISE_TICKS so it counts as risen at once and watchers see it fully
            // risen.
            if (master != null && master.mob == traceable.getOwner()) {
                // Joins already risen, sharing its master's expiry.
                enlist(mob, master.owner, entity.level().getGameTime() - RISE_TICKS, master.expiresAt, true);
            }
        }
    }

    /** Tells a new watcher how long a soldier has existed, so its rise shows correctly. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        Entity target = event.getTarget();
        Soldier soldier = SOLDIERS.get(target.getUUID());
        if (soldier == null || soldier.mob != target || !(event.getEntity() instanceof ServerPlayer watcher)) return;
        // Clamped so a very old soldier does not wrap to a negative age.
        int risen = (int) Math.min(Integer.MAX_VALUE, target.level().getGameTime() - soldier.spawnedAt);
        PacketDistributor.sendToPlayer(watcher, new ShadowSoldierPacket(target.getId(), risen), new CustomPacketPayload[0]);
    }

    /** An owner's army leaves with him. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        dismiss(event.getEntity().getUUID());
    }

    /** Every 200 ticks, drop entries whose body was removed some other way. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (++clock % 200 != 0) return;
        // Catches bodies removed without dying, which the tick and death handlers never see.
        SOLDIERS.values().removeIf(soldier -> soldier.mob.isRemoved());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The map is static, so without this a stopped server's soldiers would carry over into the
        // next server in the same process.
        SOLDIERS.clear();
    }
}
