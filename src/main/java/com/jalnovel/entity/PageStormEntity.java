package com.jalnovel.entity;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.Easing;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A storm of pages torn from books, whirled around the caster through the charge
 * and then released at nearby foes. Only the books, the seed, the targets and the
 * page assignments travel in the synced data; the orbits and launch times are
 * derived from them on both sides.
 */
public class PageStormEntity extends Entity {

    /**
     * The release happens on this tick.
     */
    public static final int CHARGE_TICKS = 240;
    public static final int PAGES_PER_BOOK = 5;
    /**
     * This many pages leave the whirl per tick after the release.
     */
    public static final int RELEASE_RATE = 4;

    /** Ticks for a new page to ease from its book's burst point out to its orbit. */
    public static final int SETTLE_TICKS = 12;
    /** Ticks for a scattered or all-gone page to blow out and vanish. */
    public static final int SCATTER_TICKS = 30;

    /** When the first book lifts, and how the books after it follow. */
    private static final int FIRST_LAUNCH = 10;
    private static final int LAST_LAUNCH = CHARGE_TICKS - 90;
    private static final int LAUNCH_SPACING = 7;

    /** The whirl's spin rate at the start of the charge, and from its end on. */
    private static final float SPIN_START = 0.02617994F;
    private static final float SPIN_END = 0.5235988F;

    private static final double PAGE_SPEED = 2.4;
    private static final int MIN_FLIGHT = 5;
    private static final int MAX_FLIGHT = 26;

    /**
     * One book of the volley. The route is everything the flight needs, so the
     * synced data stays at books and the trajectories stay off the wire.
     *
     * @param fromShelf where it comes from: a chiseled bookshelf, or the wielder's hands
     * @param source    where the flight begins
     * @param launch    when it lifts off, before the release
     * @param flight    how many ticks it takes to reach its burst point by the caster
     */
    public record Book(boolean fromShelf, Vec3 source, int launch, int flight) {
        public int arrival() {
            return launch + flight;
        }
    }

    /** Where one of the pages wheels during the charge. */
    private record Orbit(float radius, float height, float phase, float speed, float bob) {
    }

    private static final EntityDataAccessor<Integer> DATA_CASTER =
            SynchedEntityData.defineId(PageStormEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.defineId(PageStormEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<CompoundTag> DATA_BOOKS =
            SynchedEntityData.defineId(PageStormEntity.class, EntityDataSerializers.COMPOUND_TAG);
    private static final EntityDataAccessor<CompoundTag> DATA_PLAN =
            SynchedEntityData.defineId(PageStormEntity.class, EntityDataSerializers.COMPOUND_TAG);
    /** The tick the cast collapsed at, or -1 while it is still held. */
    private static final EntityDataAccessor<Integer> DATA_COLLAPSED =
            SynchedEntityData.defineId(PageStormEntity.class, EntityDataSerializers.INT);

    /**
     * These are built by rebuild on both sides from the synced books and seed.
     */
    private Book[] books = new Book[0];
    private Orbit[] orbits = new Orbit[0];
    /** The tick each page leaves the whirl, after the release. */
    private int[] launches = new int[0];

    // The plan, from the release on.
    private int[] targetIds = new int[0];
    /**
     * There is one entry per page: an index into targetIds, or -1 to scatter. flights holds the
     * ticks from launch to the hit.
     */
    private byte[] assigned = new byte[0];
    private byte[] flights = new byte[0];

    /**
     * This is set only on the server by the full constructor; otherwise it is null.
     */
    @Nullable
    private ServerPlayer caster;
    private float damage;
    private double range;
    /**
     * This is server-side, fixed at the release, in the same order as targetIds.
     */
    private final List<LivingEntity> targets = new ArrayList<>();

    private int endTick = Integer.MAX_VALUE;

    public PageStormEntity(EntityType<? extends PageStormEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * @param shelves where each book comes from, in the order it is launched; a null
     *                is a book drawn from the wielder's own hands
     */
    public PageStormEntity(ServerLevel level, ServerPlayer caster, List<BlockPos> shelves,
                           double range, float damage) {
        this(ModEntities.PAGE_STORM.get(), level);
        this.caster = caster;
        this.range = range;
        this.damage = damage;

        moveTo(caster.getX(), caster.getY(), caster.getZ(), 0.0F, 0.0F);
        entityData.set(DATA_CASTER, caster.getId());
        // A fresh seed for the page orbits.
        RandomSource lifter = caster.getRandom();
        entityData.set(DATA_SEED, lifter.nextInt());

        // This is the same 1.2 lift as the hand-book start in bookPosition; keep the two matching.
        Vec3 chest = caster.position().add(0.0, 1.2, 0.0);
        // Books launch at most LAUNCH_SPACING apart and never after LAST_LAUNCH. For example, 30
        // books give min(7, 140 / 29) = 4, so they launch at 10, 14, ... 126. The max(1, ...)
        // keeps one book, or none, from dividing by zero.
        int spacing = Math.min(LAUNCH_SPACING,
                (LAST_LAUNCH - FIRST_LAUNCH) / Math.max(1, shelves.size() - 1));

        ListTag data = new ListTag();
        for (int i = 0; i < shelves.size(); i++) {
            BlockPos shelf = shelves.get(i);
            CompoundTag book = new CompoundTag();

            Vec3 source = chest;
            int flight = 10;
            if (shelf != null) {
                Vec3 center = Vec3.atCenterOf(shelf);
                // Start on the front of the block, toward the wielder, not buried in it.
                source = center.add(chest.subtract(center).normalize().scale(0.6));
                // Flight is one tick per 0.55 blocks, clamped to 14..44, so 11 blocks gives 20
                // ticks. With the latest launch at LAST_LAUNCH (150) the latest arrival is tick
                // 194, so every book has burst before the release at 240.
                flight = Mth.clamp((int) Math.round(source.distanceTo(chest) / 0.55), 14, 44);
            }

            book.putBoolean("Shelf", shelf != null);
            book.putDouble("X", source.x);
            book.putDouble("Y", source.y);
            book.putDouble("Z", source.z);
            book.putInt("Launch", FIRST_LAUNCH + i * spacing);
            book.putInt("Flight", flight);
            data.add(book);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Books", data);
        entityData.set(DATA_BOOKS, tag);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CASTER, -1);
        builder.define(DATA_SEED, 0);
        builder.define(DATA_BOOKS, new CompoundTag());
        builder.define(DATA_PLAN, new CompoundTag());
        builder.define(DATA_COLLAPSED, -1);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // On the server these run from the set calls in the constructor and in release; on a
        // client they run when the values arrive. Either books or seed rebuilds everything, so
        // their arrival order does not matter.
        if (DATA_BOOKS.equals(key) || DATA_SEED.equals(key)) {
            rebuild();
        } else if (DATA_PLAN.equals(key)) {
            readPlan();
        }
    }

    /** Remake everything that is derived rather than sent. */
    private void rebuild() {
        ListTag data = entityData.get(DATA_BOOKS).getList("Books", Tag.TAG_COMPOUND);
        books = new Book[data.size()];
        for (int i = 0; i < books.length; i++) {
            CompoundTag book = data.getCompound(i);
            books[i] = new Book(book.getBoolean("Shelf"),
                    new Vec3(book.getDouble("X"), book.getDouble("Y"), book.getDouble("Z")),
                    book.getInt("Launch"), book.getInt("Flight"));
        }

        // The orbits are built in one rng, so every client sitting in this cast
        // sees the same storm about the wielder.
        RandomSource rng = RandomSource.create(entityData.get(DATA_SEED));
        orbits = new Orbit[books.length * PAGES_PER_BOOK];
        for (int i = 0; i < orbits.length; i++) {
            // sqrt spreads the pages across the whole ring instead of clumping in its
            // middle, and the slower ones sit further out so the whirl shears open.
            float radius = 2.6F + 3.6F * Mth.sqrt(rng.nextFloat());
            float speed = (0.85F + 0.3F * rng.nextFloat()) * Mth.sqrt(4.0F / radius);
            orbits[i] = new Orbit(radius, 0.3F + 3.9F * rng.nextFloat(),
                    rng.nextFloat() * Mth.TWO_PI, speed, rng.nextFloat() * Mth.TWO_PI);
        }

        // The releases happen in page order as the spin carries them, not in book
        // order: the sky clears steadily instead of one book at a time.
        Integer[] order = new Integer[orbits.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        float spin = spin(CHARGE_TICKS);
        Arrays.sort(order, Comparator.comparingDouble(i -> Mth.positiveModulo(
                orbits[i].phase() + orbits[i].speed() * spin, Mth.TWO_PI)));
        launches = new int[orbits.length];
        for (int n = 0; n < order.length; n++) {
            // Four pages leave per tick, in the order of their angle at the release. With 20 pages
            // the launches run over ticks 240 to 244.
            launches[order[n]] = CHARGE_TICKS + n / RELEASE_RATE;
        }
    }

    private void readPlan() {
        CompoundTag plan = entityData.get(DATA_PLAN);
        // These are copies, so the arrays that landHits edits never share storage with the tag
        // held as synced data. set sends a new tag only when it differs from the held one.
        targetIds = plan.getIntArray("Targets").clone();
        assigned = plan.getByteArray("Assigned").clone();
        flights = plan.getByteArray("Flights").clone();
    }

    private void writePlan() {
        CompoundTag plan = new CompoundTag();
        // For the same reason as in readPlan, the tag handed to set must not share arrays that
        // later edits would change.
        plan.putIntArray("Targets", targetIds.clone());
        plan.putByteArray("Assigned", assigned.clone());
        plan.putByteArray("Flights", flights.clone());
        entityData.set(DATA_PLAN, plan);
    }

    // --- what the renderer and the particles read --------------------------

    public int casterId() {
        return entityData.get(DATA_CASTER);
    }

    public Vec3 center(float partialTick) {
        Entity caster = level().getEntity(casterId());
        return caster != null ? caster.getPosition(partialTick) : getPosition(partialTick);
    }

    public int collapsedAt() {
        return entityData.get(DATA_COLLAPSED);
    }

    public Book[] books() {
        return books;
    }

    public int pages() {
        return orbits.length;
    }

    public boolean hasPlan() {
        // This stays false until the release writes a plan. The length check also keeps pages
        // whirling if a plan and the books disagree in size.
        return assigned.length == orbits.length && orbits.length > 0;
    }

    /** 0 at the raise, 1 ready. */
    public static float charge(float age) {
        return Mth.clamp(age / CHARGE_TICKS, 0.0F, 1.0F);
    }

    /**
     * Page rotations, integrated so the renderer and the particle logic — which
     * sample different partial ticks — agree on where a page is. The rate rises
     * with the square of the charge and holds at SPIN_END after the release.
     */
    public static float spin(float age) {
        if (age <= CHARGE_TICKS) {
            float u = Math.max(0.0F, age) / CHARGE_TICKS;
            // This is the closed form of the rate SPIN_START + (SPIN_END - SPIN_START) * u²,
            // summed from 0, so any fractional age gives the same angle. At the release it is 80 *
            // (2 * SPIN_START + SPIN_END), about 46.08 radians. Negative ages count as 0.
            return SPIN_START * Math.max(0.0F, age)
                    + (SPIN_END - SPIN_START) * CHARGE_TICKS * u * u * u / 3.0F;
        }
        // Past the charge the rate stays at SPIN_END, so the angle grows linearly from its value
        // at CHARGE_TICKS.
        return spin(CHARGE_TICKS) + SPIN_END * (age - CHARGE_TICKS);
    }

    public int bornAt(int page) {
        return books[page / PAGES_PER_BOOK].arrival();
    }

    public int launchAt(int page) {
        return launches[page];
    }

    /** Where a page wheels around the caster, as an offset from the caster. */
    private Vec3 orbit(int i, float age) {
        Orbit o = orbits[i];
        float a = o.phase() + o.speed() * spin(age);
        float u = charge(age);
        // The ring tightens by up to 15% as the charge builds.
        float r = o.radius() * (1.0F - 0.15F * u * u);
        float y = o.height() + 0.35F * Mth.sin(age * 0.06F + o.bob());
        return new Vec3(Mth.cos(a) * r, y, Mth.sin(a) * r);
    }

    /** Where a book's pages burst from, briefly, when it arrives. */
    public Vec3 burstPoint(int book) {
        // This is where the book's first page wheels at the book's arrival, so that page starts on
        // its own orbit.
        return orbit(book * PAGES_PER_BOOK, books[book].arrival());
    }

    /** A page's place in the whirl: born in the burst, then carried out to its orbit. */
    public Vec3 whirling(int i, float age) {
        int book = i / PAGES_PER_BOOK;
        float settle = Easing.outCubic(Mth.clamp((age - books[book].arrival()) / SETTLE_TICKS, 0.0F, 1.0F));
        return burstPoint(book).lerp(orbit(i, age), settle);
    }

    /**
     * The world position of one page right now, or null where it is not drawn.
     * The flight follows the assignment as it stands at that moment; a page whose
     * target is no longer there scatters instead.
     */
    @Nullable
    public Vec3 pagePosition(int i, float age, Vec3 center, float partialTick) {
        if (i >= orbits.length || age < bornAt(i)) {
            return null;
        }
        // A page that would have been born after the collapse never appears; one born on the
        // collapse tick itself still scatters.
        if (collapsedAt() >= 0 && bornAt(i) > collapsedAt()) {
            return null;
        }
        // After a collapse the whirl freezes at the collapse tick and every page blows out from
        // there, whatever its launch or plan.
        if (collapsedAt() >= 0 && age >= collapsedAt()) {
            return scatter(center.add(whirling(i, collapsedAt())), center,
                    (age - collapsedAt()) / SCATTER_TICKS);
        }
        int launch = launches[i];
        // Until a plan has synced, a page past its launch keeps circling.
        if (age < launch || !hasPlan()) {
            return center.add(whirling(i, age));
        }
        Vec3 from = center.add(whirling(i, launch));
        int target = assigned[i];
        if (target < 0) {
            // Nowhere to go: the last of the storm dies where it was lifted.
            return scatter(from, center, (age - launch) / SCATTER_TICKS);
        }
        float s = (age - launch) / Math.max(1, flights[i]);
        // At s = 1 the server's landHits deals the hit on this same tick.
        if (s >= 1.0F) {
            return null;
        }
        // The victim is looked up every frame, so the flight follows it as it moves. If it is not
        // found on this side, the page scatters over the rest of its flight.
        Entity victim = target < targetIds.length ? level().getEntity(targetIds[target]) : null;
        if (victim == null) {
            return scatter(from, center, s);
        }
        Vec3 aim = victim.getPosition(partialTick).add(0.0, victim.getBbHeight() * 0.55, 0.0);
        // Lift off along the way out of the cloud, then curve down onto the aim:
        // a page going somewhere rather than a page falling.
        Vec3 outward = from.subtract(center).multiply(1.0, 0.0, 1.0);
        outward = outward.lengthSqr() < 1.0e-4 ? Vec3.ZERO : outward.normalize();
        Vec3 bend = from.add(outward.scale(2.5)).add(0.0, 2.0, 0.0);
        // The 1.4 power starts the page slowly and speeds it into the hit, along a quadratic curve
        // from the launch point through the lifted bend to the aim.
        float u = (float) Math.pow(s, 1.4);
        return from.scale((1 - u) * (1 - u))
                .add(bend.scale(2 * (1 - u) * u))
                .add(aim.scale(u * u));
    }

    /** The burst a page makes dying, whatever killed it. */
    @Nullable
    private static Vec3 scatter(Vec3 from, Vec3 center, float s) {
        if (s >= 1.0F) {
            return null;
        }
        Vec3 outward = from.subtract(center).multiply(1.0, 0.0, 1.0);
        outward = outward.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : outward.normalize();
        // The page runs 9 blocks outward over the scatter. Its height rises to about +0.45 near s
        // = 0.36 and ends 1 block below the start. A page straight over the caster blows out along
        // +x.
        return from.add(outward.scale(9.0 * s)).add(0.0, 2.5 * s - 3.5 * s * s, 0.0);
    }

    /** Scale of a page: zero before it exists, a "out of nowhere" pop, zero again gone. */
    public float pageScale(int i, float age) {
        float grow = Math.max(0.0F, Easing.outBack(Mth.clamp((age - bornAt(i)) / 4.0F, 0.0F, 1.0F)));
        // Only scattering pages shrink away; the ones that land keep their size
        // until they hit.
        float s = -1.0F;
        if (collapsedAt() >= 0 && age >= collapsedAt()) {
            s = (age - collapsedAt()) / SCATTER_TICKS;
        } else if (hasPlan() && age >= launches[i] && assigned[i] < 0) {
            s = (age - launches[i]) / SCATTER_TICKS;
        }
        if (s < 0.0F) {
            return grow;
        }
        // The shrink starts only 60% of the way in, so a page keeps full size for the first 18 of
        // its 30 ticks.
        return grow * (1.0F - Easing.smoothstep(0.6F, 1.0F, s));
    }

    /** Where a book is on its flight to its burst point, or null outside that flight. */
    @Nullable
    public Vec3 bookPosition(int i, float age, Vec3 center) {
        Book book = books[i];
        if (age < book.launch() || age >= book.arrival() || (collapsedAt() >= 0 && age >= collapsedAt())) {
            return null;
        }
        float s = Easing.smoothstep(0.0F, 1.0F, (age - book.launch()) / book.flight());
        // Hand books start from the caster's chest where it is now; shelf books start from their
        // fixed source.
        Vec3 from = book.fromShelf() ? book.source() : center.add(0.0, 1.2, 0.0);
        Vec3 to = center.add(burstPoint(i));
        // The control point rises 1.5 blocks plus 0.12 per block of distance above the midpoint,
        // so 10 blocks gives 2.7.
        Vec3 bend = from.lerp(to, 0.5).add(0.0, 1.5 + from.distanceTo(to) * 0.12, 0.0);
        return from.scale((1 - s) * (1 - s))
                .add(bend.scale(2 * (1 - s) * s))
                .add(to.scale(s * s));
    }

    // --- tick ---------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }
        ServerLevel level = (ServerLevel) level();
        // Held means the caster is alive, present and in this level, so leaving the level counts
        // as letting go. A storm built with the plain constructor has no caster and collapses on
        // its first tick.
        boolean held = caster != null && caster.isAlive() && !caster.isRemoved()
                && caster.level() == level;
        if (held) {
            // Stay with the caster.
            setPos(caster.position());
        }
        int collapsedAt = collapsedAt();
        // Losing the caster during the charge collapses the storm.
        if (collapsedAt < 0 && tickCount <= CHARGE_TICKS && !held) {
            entityData.set(DATA_COLLAPSED, tickCount);
            endTick = tickCount + SCATTER_TICKS;
            Sounds.play(level, position().add(0.0, 2.0, 0.0), SoundEvents.BOOK_PAGE_TURN, 1.5F, 0.5F);
        }
        if (collapsedAt < 0 && held) {
            chargeSounds(level);
        }
        // This reads the flag again rather than the local, because a collapse set above on this
        // same tick must stop the release.
        if (tickCount == CHARGE_TICKS && collapsedAt() < 0) {
            release(level);
        }
        // This runs strictly after CHARGE_TICKS. The earliest page launches at 240 and, with a
        // flight of at least MIN_FLIGHT, cannot land before 245.
        if (tickCount > CHARGE_TICKS && hasPlan()) {
            landHits(level);
        }
        // endTick stays at Integer.MAX_VALUE until a collapse or the release sets it.
        if (tickCount >= endTick) {
            discard();
        }
    }

    private void chargeSounds(ServerLevel level) {
        Vec3 heart = position().add(0.0, 1.5, 0.0);
        if (tickCount == 1) {
            Sounds.play(level, heart, SoundEvents.ENCHANTMENT_TABLE_USE, 1.4F, 0.5F);
            Sounds.play(level, heart, SoundEvents.BEACON_ACTIVATE, 1.0F, 0.8F);
            Sounds.play(level, heart, SoundEvents.EVOKER_PREPARE_SUMMON, 0.8F, 1.3F);
        }
        for (int i = 0; i < books.length; i++) {
            Book book = books[i];
            if (tickCount == book.launch()) {
                Vec3 shelf = book.fromShelf() ? book.source() : heart;
                Sounds.play(level, shelf, SoundEvents.CHISELED_BOOKSHELF_PICKUP, 1.0F,
                        0.85F + random.nextFloat() * 0.3F);
                Sounds.play(level, shelf, SoundEvents.BOOK_PAGE_TURN, 0.7F,
                        1.1F + random.nextFloat() * 0.2F);
            }
            if (tickCount == book.arrival()) {
                Vec3 burst = position().add(burstPoint(i));
                Sounds.play(level, burst, SoundEvents.BOOK_PAGE_TURN, 1.1F,
                        1.4F + random.nextFloat() * 0.3F);
                Sounds.play(level, burst, SoundEvents.CHISELED_BOOKSHELF_PICKUP_ENCHANTED, 0.8F,
                        1.2F + random.nextFloat() * 0.3F);
                Sounds.play(level, burst, SoundEvents.AMETHYST_BLOCK_CHIME, 0.6F,
                        1.3F + random.nextFloat() * 0.4F);
            }
        }
        if (tickCount == CHARGE_TICKS - 45) {
            Sounds.play(level, heart, SoundEvents.WARDEN_SONIC_CHARGE, 1.2F, 1.2F);
        }
        if (tickCount == CHARGE_TICKS - 12) {
            // The break, a beat before the release: the binding coming apart.
            Sounds.play(level, heart, SoundEvents.BEACON_POWER_SELECT, 1.2F, 0.6F);
            Sounds.play(level, heart, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0F, 1.4F);
        }
    }

    private void release(ServerLevel level) {
        Vec3 heart = position().add(0.0, 1.5, 0.0);
        Sounds.play(level, heart, SoundEvents.TRIDENT_RIPTIDE_3.value(), 1.6F, 0.8F);
        Sounds.play(level, heart, SoundEvents.ILLUSIONER_CAST_SPELL, 1.4F, 0.6F);
        Sounds.play(level, heart, SoundEvents.PLAYER_ATTACK_SWEEP, 1.4F, 0.6F);
        Sounds.play(level, heart, SoundEvents.ENCHANTMENT_TABLE_USE, 1.4F, 1.6F);

        targets.clear();
        if (caster != null) {
            double rangeSq = range * range;
            // The box test is coarse; the squared-distance test trims it to a sphere of radius
            // range.
            targets.addAll(level.getEntitiesOfClass(LivingEntity.class,
                    caster.getBoundingBox().inflate(range),
                    living -> living.distanceToSqr(caster) <= rangeSq && isFoe(caster, living)
                            && caster.hasLineOfSight(living)));
            // Nearest first, and no more targets than pages: the farthest beyond
            // that are left out.
            targets.sort(Comparator.comparingDouble(living -> living.distanceToSqr(caster)));
            // The cap also keeps share() solvable: every target gets at least one page, so more
            // targets than pages could never be dealt out exactly.
            if (targets.size() > orbits.length) {
                targets.subList(orbits.length, targets.size()).clear();
            }
        }
        // targetIds mirrors targets by index for clients. Indices never shift after this, since
        // targets that die stay in the list.
        targetIds = targets.stream().mapToInt(Entity::getId).toArray();
        assigned = new byte[orbits.length];
        flights = new byte[orbits.length];
        // By default every page is unassigned and scatters over SCATTER_TICKS; with no targets,
        // that is the whole plan.
        Arrays.fill(assigned, (byte) -1);
        Arrays.fill(flights, (byte) SCATTER_TICKS);

        if (!targets.isEmpty()) {
            share();
        }
        writePlan();
        updateEnd();

        if (caster != null) {
            caster.displayClientMessage((targets.isEmpty()
                            ? Component.translatable("message.jalnovel.tome_tempest_scatter", (int) range)
                            : Component.translatable("message.jalnovel.tome_tempest_release",
                                    orbits.length, targets.size()))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /**
     * Deal the pages out: shares go by max health, so tougher foes take more of
     * the storm, and each target's pages are spread evenly through the launch
     * order rather than sent all at once.
     */
    private void share() {
        int pages = orbits.length;
        int count = targets.size();

        float weightSum = 0.0F;
        for (LivingEntity target : targets) {
            weightSum += Math.max(1.0F, target.getMaxHealth());
        }
        int[] shares = new int[count];
        int dealt = 0;
        for (int j = 0; j < count; j++) {
            // Each share is the floor of its proportion, never below 1. For example, 20 pages
            // against max health 40, 20 and 4 (sum 64) give 12, 6 and 1, so 19 are dealt. The loop
            // below hands the last page to the 40-health target.
            shares[j] = Math.max(1, (int) (pages * Math.max(1.0F, targets.get(j).getMaxHealth()) / weightSum));
            dealt += shares[j];
        }
        // Spend or return the remainder one page at a time, toughest first.
        Integer[] toughFirst = new Integer[count];
        for (int j = 0; j < count; j++) {
            toughFirst[j] = j;
        }
        // Arrays.sort on objects is stable, so equal max health keeps the nearest-first order.
        Arrays.sort(toughFirst, Comparator.comparingDouble(j -> -targets.get(j).getMaxHealth()));
        // This ends because release caps the targets at the page count. At worst every share falls
        // to 1, and that sum is no more than pages. With more targets than pages the total could
        // never come down.
        for (int cursor = 0; dealt != pages; cursor++) {
            int j = toughFirst[cursor % count];
            if (dealt < pages) {
                shares[j]++;
                dealt++;
            } else if (shares[j] > 1) {
                shares[j]--;
                dealt--;
            }
        }

        // Spread each target's pages evenly over [0, 1] and merge them, so the
        // targets take turns through the release.
        List<float[]> arcs = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            for (int part = 0; part < shares[j]; part++) {
                // A slot at (part + 0.5) / share spreads a target's pages evenly: a share of 3
                // sits at 1/6, 1/2 and 5/6, and a share of 1 at 1/2. There are exactly pages
                // slots, since the shares sum to pages.
                arcs.add(new float[]{(part + 0.5F) / shares[j], j});
            }
        }
        // List.sort is stable, so at equal slots the lower target index comes first.
        arcs.sort(Comparator.comparingDouble(arc -> arc[0]));

        // Pages take the merged slots in launch order.
        Integer[] byLaunch = new Integer[pages];
        for (int i = 0; i < pages; i++) {
            byLaunch[i] = i;
        }
        // Pages that launch on the same tick keep page order.
        Arrays.sort(byLaunch, Comparator.comparingInt(i -> launches[i]));
        for (int rank = 0; rank < pages; rank++) {
            aim(byLaunch[rank], (int) arcs.get(rank)[1]);
        }
    }

    private void aim(int page, int target) {
        assigned[page] = (byte) target;
        double reach = targets.get(target).position().distanceTo(position()) + 4.0;
        // This is the ticks to cover the distance from the storm plus 4 blocks at PAGE_SPEED,
        // clamped to MIN_FLIGHT..MAX_FLIGHT. For example, a target 12 blocks off gives 16 / 2.4 =
        // 6.67, rounded to 7. Both bounds fit in a byte.
        flights[page] = (byte) Mth.clamp((int) Math.round(reach / PAGE_SPEED), MIN_FLIGHT, MAX_FLIGHT);
    }

    private void updateEnd() {
        int end = CHARGE_TICKS;
        for (int i = 0; i < orbits.length; i++) {
            end = Math.max(end, launches[i] + (assigned[i] < 0 ? SCATTER_TICKS : flights[i]));
        }
        // The storm ends ten ticks after the last page lands or finishes scattering.
        endTick = end + 10;
    }

    /** Living things the caster may attack: players by PvP and team rules, the rest by Summons. */
    private static boolean isFoe(ServerPlayer caster, LivingEntity living) {
        if (living == caster || !living.isAlive() || living.isSpectator()) {
            return false;
        }
        if (living instanceof Player player) {
            // Creative players are never foes, and alliance is checked in both directions.
            return !player.isCreative() && caster.canHarmPlayer(player)
                    && !player.isAlliedTo(caster) && !caster.isAlliedTo(player);
        }
        return Summons.isFoe(caster, living);
    }

    private boolean stillThere(LivingEntity living) {
        return living.isAlive() && !living.isRemoved() && living.level() == level();
    }

    private void landHits(ServerLevel level) {
        int[] landed = new int[targets.size()];
        // The storm is the direct source and the caster the one credited.
        DamageSource source = ModDamage.source(level, ModDamage.PAGE, this, caster);
        for (int i = 0; i < orbits.length; i++) {
            int target = assigned[i];
            // A page hits only on the exact tick launch + flight, the same moment pagePosition
            // stops drawing it. This is why a page's flight must not change once it has left.
            if (target < 0 || launches[i] + flights[i] != tickCount) {
                continue;
            }
            LivingEntity living = targets.get(target);
            // A page whose target is gone does not hit, nor hunt for another.
            if (stillThere(living) && living.hurt(source, damage)) {
                landed[target]++;
            }
        }
        for (int target = 0; target < landed.length; target++) {
            if (landed[target] == 0) {
                continue;
            }
            LivingEntity living = targets.get(target);
            Vec3 at = living.position().add(0.0, living.getBbHeight() * 0.55, 0.0);
            // Scraps and sparks where the pages strike.
            level.sendParticles(PageEntity.scraps(), at.x, at.y, at.z, 3 * landed[target], 0.2, 0.3, 0.2, 0.15);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, 2 * landed[target], 0.3, 0.4, 0.3, 0.3);
            Sounds.play(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 0.7F, 1.5F + random.nextFloat() * 0.5F);
            Sounds.play(level, at, SoundEvents.BOOK_PAGE_TURN, 0.6F, 1.7F + random.nextFloat() * 0.3F);
        }
        // A sweep every other tick while pages are still being released.
        int releaseTicks = orbits.length / RELEASE_RATE + 1;
        if (tickCount % 2 == 0 && tickCount < CHARGE_TICKS + releaseTicks) {
            Sounds.play(level, position().add(0.0, 1.5, 0.0), SoundEvents.PLAYER_ATTACK_SWEEP, 0.6F,
                    1.4F + random.nextFloat() * 0.5F);
        }

        // A target that died mid-volley: its pages that have not left yet are
        // handed out among those left standing; with no one standing they scatter.
        // A page already in the air is not pulled back.
        boolean replanned = false;
        List<Integer> survivors = new ArrayList<>();
        for (int t = 0; t < targets.size(); t++) {
            if (stillThere(targets.get(t))) {
                survivors.add(t);
            }
        }
        int spread = 0;
        for (int i = 0; i < orbits.length; i++) {
            int target = assigned[i];
            // launches[i] <= tickCount skips pages already in flight, including those leaving this
            // tick, so a flight once begun is never changed. This runs after the hits, so a target
            // killed this tick loses its remaining pages at once.
            if (target < 0 || launches[i] <= tickCount || stillThere(targets.get(target))) {
                continue;
            }
            if (survivors.isEmpty()) {
                assigned[i] = -1;
                flights[i] = SCATTER_TICKS;
            } else {
                // The pages go round-robin over the survivors, in target order.
                aim(i, survivors.get(spread++ % survivors.size()));
            }
            replanned = true;
        }
        if (replanned) {
            writePlan();
            updateEnd();
        }
    }

    // --- client --------------------------------------------------------------

    private void clientTick() {
        // Tell the client-side effects that the storm has started.
        if (tickCount == 1) {
            com.jalnovel.util.ClientSide.run(
                    () -> () -> com.jalnovel.client.TempestClient.started(this));
        }
        Vec3 heart = center(1.0F);
        float u = charge(tickCount);
        int collapsedAt = collapsedAt();
        boolean still = tickCount < CHARGE_TICKS && collapsedAt < 0;

        if (still) {
            // Enchantment motes drawn in from a wide ring, more of them as the
            // charge builds.
            int motes = 1 + (int) (4 * u * u);
            // Motes run from 1 per tick at the raise to 5 at full charge.
            for (int i = 0; i < motes; i++) {
                double angle = random.nextDouble() * Mth.TWO_PI;
                double radius = 6.5 + random.nextDouble();
                level().addParticle(ParticleTypes.ENCHANT,
                        heart.x,
                        heart.y + 1.5 + random.nextDouble() * 2.0,
                        heart.z,
                        Math.cos(angle) * radius, random.nextDouble() * 0.5 - 1.0,
                        Math.sin(angle) * radius);
            }
            if (u > 0.8F && random.nextInt(3) != 0) {
                double angle = random.nextDouble() * Mth.TWO_PI;
                double radius = 2.0 + random.nextDouble() * 4.0;
                // The velocity is tangent to the ring, so the rods swirl around the caster.
                level().addParticle(ParticleTypes.END_ROD,
                        heart.x + Math.cos(angle) * radius,
                        heart.y + random.nextDouble() * 4.0,
                        heart.z + Math.sin(angle) * radius,
                        -Math.sin(angle) * 0.25, 0.02, Math.cos(angle) * 0.25);
            }
        }

        // The pages themselves are drawn by the renderer; here only the books'
        // trails, and their bursts on arrival while the charge is held.
        for (int i = 0; i < books.length; i++) {
            Vec3 at = bookPosition(i, tickCount, heart);
            if (at != null) {
                level().addParticle(ParticleTypes.ENCHANT, at.x, at.y, at.z,
                        random.nextGaussian() * 0.4, random.nextGaussian() * 0.4, random.nextGaussian() * 0.4);
            }
            if (tickCount == books[i].arrival() && still) {
                Vec3 burst = heart.add(burstPoint(i));
                for (int k = 0; k < 8; k++) {
                    level().addParticle(PageEntity.scraps(), burst.x, burst.y, burst.z,
                            random.nextGaussian() * 0.12, random.nextGaussian() * 0.12, random.nextGaussian() * 0.12);
                }
                for (int k = 0; k < 3; k++) {
                    level().addParticle(ParticleTypes.END_ROD, burst.x, burst.y, burst.z,
                            random.nextGaussian() * 0.06, random.nextGaussian() * 0.06, random.nextGaussian() * 0.06);
                }
            }
        }

        if (tickCount == CHARGE_TICKS && collapsedAt < 0) {
            // The break: the ring shearing outward and gone.
            for (int i = 0; i < 40; i++) {
                double angle = i * Mth.TWO_PI / 40.0;
                level().addParticle(ParticleTypes.ENCHANTED_HIT,
                        heart.x + Math.cos(angle), heart.y + 0.3, heart.z + Math.sin(angle),
                        Math.cos(angle) * 1.2, 0.1, Math.sin(angle) * 1.2);
            }
            level().addParticle(ParticleTypes.FLASH, heart.x, heart.y + 1.5, heart.z, 0, 0, 0);
            int id = casterId();
            com.jalnovel.util.ClientSide.run(
                    () -> () -> {
                        com.jalnovel.client.CameraShake.from(heart, 1.6F, 36.0, 14);
                        com.jalnovel.client.TempestClient.broke(id);
                    });
        }

        if (still && tickCount > CHARGE_TICKS - 60) {
            // Build up the client effects over the last 60 ticks of the charge.
            int id = casterId();
            // power runs from 1/60 at tick 181 to 59/60 at tick 239; it never reaches 1 because
            // still ends at CHARGE_TICKS.
            float power = (tickCount - (CHARGE_TICKS - 60)) / 60.0F;
            com.jalnovel.util.ClientSide.run(
                    () -> () -> com.jalnovel.client.TempestClient.building(id, power));
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 128.0 * 128.0;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // The storm is never written to disk: the caster, targets and damage live only in fields,
        // and the save methods below are empty.
        return false;
    }

    @Override
    protected boolean canRide(Entity entity) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
