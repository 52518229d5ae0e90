package com.jalnovel.amulet.ability;

import com.jalnovel.amulet.ability.sovereign.ShadowArmy;
import com.jalnovel.util.Damage;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Shared bookkeeping for summons: which side an entity is on, which entities count as foes of a summoner, and
 * the short-lived feuds between players that let their summons fight each other.
 *
 * <p>Two kinds of enmity are decided here:
 * <ul>
 *   <li><b>Natural.</b> Hostile monsters, mobs targeting the owner, and the owner's recent attackers or victims.</li>
 *   <li><b>Between players.</b> A player, and every creature that belongs to that player, is a foe of another
 *       player only while the two are feuding. Whose creatures are whose is read off {@link #sideOf}.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "jalnovel")
public final class Summons {
    /**
     * Static holder only; never instantiated.
     */
    private Summons() {}

    // ---- policy ----------------------------------------------------------------------------------------------

    /**
     * Is {@code e} one of {@code owner}'s own? True for a summon naming {@code owner} as its master and for a
     * shade of {@code owner}'s shadow army.
     */
    public static boolean isSummonedBy(Entity e, LivingEntity owner) {
        // A summon whose summonerId() is null matches no owner, because equals(null) is false.
        return (e instanceof Owned owned && owner.getUUID().equals(owned.summonerId()))
                || owner.getUUID().equals(ShadowArmy.ownerOf(e));
    }

    /**
     * Is {@code candidate} a foe of {@code owner}?
     *
     * <p>Never the owner itself, dead, spectating or unattackable entities, armor stands, the owner's own summons,
     * or allies. An entity that belongs to a player side is a foe only if the owner is a player who may harm that
     * player, the rival is online, not in creative mode, and the two are feuding. Otherwise hostile monsters and
     * mobs targeting the owner are foes, as are the owner's last attacker and anything the owner hurt within the
     * last 200 ticks.
     */
    public static boolean isFoe(LivingEntity owner, LivingEntity candidate) {
        if (candidate == owner || !candidate.isAlive() || candidate.isSpectator() || !candidate.isAttackable()) return false;
        if (candidate instanceof ArmorStand)      return false;
        if (isSummonedBy(candidate, owner))        return false; // own summons are never foes
        // Alliance is checked both ways, so either entity's own notion of allegiance is enough to
        // rule it out.
        if (candidate.isAlliedTo(owner) || owner.isAlliedTo(candidate)) return false;

        // --- Player sides: only a feud between the two players makes them and their creatures foes. ---
        UUID candidateSide = sideOf(candidate);
        // Anything on a player side returns here and never reaches natural enmity, so a rival's
        // hostile summon is a foe only during a feud.
        if (candidateSide != null) {
            // Null when the rival is not among this level's players, which ends the check as "not
            // a foe".
            Player them = owner.level().getPlayerByUUID(candidateSide);
            // them != me keeps anything whose side resolves to the owner himself from ever
            // counting as a foe.
            return owner instanceof Player me && them != null && them != me && !them.isCreative()
                    && me.canHarmPlayer(them) && feuding(me, them);
        }

        // --- Natural enmity: monsters, mobs targeting the owner, or a recent exchange of blows with the owner. ---
        if (candidate instanceof Enemy)                      return true;
        if (candidate instanceof Mob mob && mob.getTarget() == owner) return true;
        // The 200-tick window applies only to the owner's last victim; the last attacker counts
        // for as long as getLastHurtByMob() returns it.
        return candidate == owner.getLastHurtByMob()
                || (candidate == owner.getLastHurtMob()
                    && owner.tickCount - owner.getLastHurtMobTimestamp() < 200);
    }

    /**
     * Which side is {@code e} on, if any: a player answers as himself, a summon or shade answers with its master,
     * and anything else answers nothing. Ownership chains are followed up to four links deep so a projectile is
     * credited to the player behind it.
     */
    @Nullable
    public static UUID sideOf(@Nullable Entity e) {
        int depth = 0;
        // At most four entities are examined. For example, an arrow (1) shot by a summon (2)
        // resolves to that summon's master on the second pass.
        while (e != null && depth++ < 4) {
            if (e instanceof Player)                          return e.getUUID();
            // An Owned entity with no master falls through to the shadow-army check and then to
            // its own owner.
            if (e instanceof Owned owned && owned.summonerId() != null) return owned.summonerId();
            UUID shadedBy = ShadowArmy.ownerOf(e);
            if (shadedBy != null)                             return shadedBy;
            // An entity that is not traceable ends the walk with no side.
            e = e instanceof TraceableEntity traceable ? traceable.getOwner() : null;
        }
        return null;
    }

    @Nullable
    private static UUID sideOf(DamageSource source) {
        // The causing entity wins; the direct entity is consulted only when the causer has no
        // side.
        UUID s = sideOf(source.getEntity());
        return s != null ? s : sideOf(source.getDirectEntity());
    }

    // ---- feuds -----------------------------------------------------------------------------------------------

    /** How long a strike keeps two sides feuding (30s). */
    public static final int FEUD_TICKS = 600;

    /** player uuid → (rival uuid → game time the feud lapses). Server-side and in-memory only. */
    private static final Map<UUID, Map<UUID, Long>> FEUDS = new ConcurrentHashMap<>();

    /** Is {@code a} feuding with {@code b} right now? */
    public static boolean feuding(Player a, Player b) {
        Map<UUID, Long> m = FEUDS.get(a.getUUID());
        Long until = m != null ? m.get(b.getUUID()) : null;
        // The check is strict: at game time equal to the stored value the feud is already over.
        // The direction matters, but onLivingHurt always writes both.
        return until != null && a.level().getGameTime() < until;
    }

    private static void feud(UUID a, UUID b, long untilTick) {
        // prune as we go: anything ending before (untilTick − FEUD_TICKS) has long lapsed
        Map<UUID, Long> m = FEUDS.computeIfAbsent(a, k -> new ConcurrentHashMap<>());
        // With the game time at 1000, untilTick is 1600 and every entry ending before 1000 is
        // dropped, so only lapsed entries are pruned.
        m.values().removeIf(t -> t < untilTick - FEUD_TICKS);
        m.put(b, untilTick);
    }

    private static void endFeuds(UUID who) {
        FEUDS.remove(who);
        // Removes the player's own map and his entry in every rival's map, ending both directions.
        FEUDS.values().forEach(m -> m.remove(who));
    }

    /**
     * Strike recorder. Runs at LOWEST priority; a positive, landing strike from one side on another starts or
     * refreshes a feud in both directions.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Listeners do not receive cancelled events by default, so a strike blocked earlier, such
        // as by a ward at HIGHEST, never starts a feud.
        if (victim.level().isClientSide || event.getAmount() <= 0 || !Damage.landing(event)) return;
        UUID theirSide = sideOf(victim);
        // Victims with no side, such as wild mobs, never start feuds.
        if (theirSide == null) return;
        UUID yourSide = sideOf(event.getSource());
        // A side hurting itself, for example a summon striking its master, starts no feud.
        if (yourSide == null || yourSide.equals(theirSide)) return;
        // Both directions share one expiry, 600 ticks from this strike, and each new strike pushes
        // it later.
        long until = victim.level().getGameTime() + FEUD_TICKS;
        feud(theirSide, yourSide, until);
        feud(yourSide, theirSide, until);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Death ends every feud the player is part of; this is server side only.
        if (event.getEntity() instanceof Player p && !p.level().isClientSide) endFeuds(p.getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        endFeuds(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        FEUDS.clear(); // per-save state must not leak from one world into the next
    }

    // ---- lookups ---------------------------------------------------------------------------------------------

    /**
     * The owner's last attacker or last victim if it is a foe within range, otherwise the nearest foe within range.
     * {@code viewer}, when non-null, restricts the choice to what it can see; only the nearest few are checked.
     */
    @Nullable
    public static LivingEntity findTarget(LivingEntity owner, Vec3 around, double range, @Nullable LivingEntity viewer) {
        double r2 = range * range;
        // The owner's recent attacker and victim are preferred over any nearer foe, provided they
        // are in range, in the same level and visible.
        for (LivingEntity recent : new LivingEntity[]{ owner.getLastHurtByMob(), owner.getLastHurtMob() }) {
            if (recent != null && recent.level() == owner.level() && recent.distanceToSqr(around) <= r2
                    && isFoe(owner, recent) && (viewer == null || viewer.hasLineOfSight(recent))) return recent;
        }
        // The box is a cube of half-width range; the filter trims it to the sphere.
        List<LivingEntity> near = owner.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(around, around).inflate(range), e -> e.distanceToSqr(around) <= r2 && isFoe(owner, e));
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(around)));
        // Only the SIGHT_CHECKS nearest foes are tested for sight, so if all of them are hidden
        // the result is null even when a farther foe is visible.
        for (int i = 0; i < near.size() && i < SIGHT_CHECKS; i++) {
            if (viewer == null || viewer.hasLineOfSight(near.get(i))) return near.get(i);
        }
        return null;
    }

    /**
     * Foes within {@code radius} of {@code owner}, nearest first, cached per owner for the current game tick and
     * radius. The cache is emptied whenever it holds more than 64 owners.
     */
    private record Scan(long tick, double radius, List<LivingEntity> foes) {}
    private static final Map<UUID, Scan> SCANS = new HashMap<>();

    public static List<LivingEntity> foesAround(LivingEntity owner, double radius) {
        long tick = owner.level().getGameTime();
        Scan cached = SCANS.get(owner.getUUID());
        // The cache entry is keyed on both tick and radius, so a call with another radius in the
        // same tick rescans and replaces it. Callers within one tick share the same list instance.
        if (cached != null && cached.tick() == tick && cached.radius() == radius) return cached.foes();
        double r2 = radius * radius;
        List<LivingEntity> foes = owner.level().getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(radius), e -> e.distanceToSqr(owner) <= r2 && isFoe(owner, e));
        foes.sort(Comparator.comparingDouble(e -> e.distanceToSqr(owner)));
        // The map is cleared before the put, so it holds at most 65 entries.
        if (SCANS.size() > 64) SCANS.clear();
        SCANS.put(owner.getUUID(), new Scan(tick, radius, foes));
        return foes;
    }

    private static final int GRUDGE_TICKS = 200;
    /**
     * Caps the line-of-sight tests findTarget performs per call.
     */
    private static final int SIGHT_CHECKS = 6;

    // ---- allegiance ------------------------------------------------------------------------------------------

    /** A summon that names its master. */
    public interface Owned { @Nullable UUID summonerId(); }
}
