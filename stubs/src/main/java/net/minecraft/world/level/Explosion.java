// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Explosion: plain, for running JalnoVel here.
// Blocks inside the radius whose resistance the blast overcomes are blown; entities in range are hurt and pushed.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.ExplosionKnockbackEvent;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }

    private final Level level;
    @Nullable private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final ParticleOptions smallParticles, largeParticles;
    private final Holder<SoundEvent> sound;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calc,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction interaction,
                     ParticleOptions small, ParticleOptions large, Holder<SoundEvent> sound) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire;
        this.blockInteraction = interaction; this.smallParticles = small; this.largeParticles = large; this.sound = sound;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, getIndirectSourceEntity());
        this.damageCalculator = calc != null ? calc : new ExplosionDamageCalculator();
    }

    /** Share of sample points of the entity's box that see the centre unblocked. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        double sx = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0), sy = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0), sz = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
        double ox = (1.0 - Math.floor(1.0 / sx) * sx) / 2.0, oz = (1.0 - Math.floor(1.0 / sz) * sz) / 2.0;
        if (sx < 0 || sy < 0 || sz < 0) return 0f;
        int seen = 0, total = 0;
        for (double a = 0; a <= 1; a += sx) for (double b = 0; b <= 1; b += sy) for (double c = 0; c <= 1; c += sz) {
            Vec3 p = new Vec3(Mth.lerp(a, box.minX, box.maxX) + ox, Mth.lerp(b, box.minY, box.maxY), Mth.lerp(c, box.minZ, box.maxZ) + oz);
            if (entity.level().clip(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) seen++;
            total++;
        }
        return total == 0 ? 0f : (float) seen / total;
    }

    /** Works out the blocks to blow and hurts and pushes the entities in range (posting ExplosionEvent.Detonate first). */
    public void explode() {
        Vec3 center = center();
        if (blockInteraction != BlockInteraction.KEEP) {
            int r = Mth.ceil(radius);
            for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(x) - r, Mth.floor(y) - r, Mth.floor(z) - r, Mth.floor(x) + r, Mth.floor(y) + r, Mth.floor(z) + r)) {
                double dist = Math.sqrt(pos.getCenter().distanceToSqr(center));
                if (dist > radius || !level.isInWorldBounds(pos)) continue;
                BlockState state = level.getBlockState(pos);
                if (state.isAir() && state.getFluidState().isEmpty()) continue;
                // The game casts rays of random strength from the centre, so resistant blocks
                // shield those behind them. Here each block is judged alone: power falls from 1.3
                // × radius at the centre to 0 at the radius, less (resistance + 0.3) × 0.3. For
                // radius 4, a block centre 2 away and stone (resistance 6): 2.6 − 1.89 = 0.71, so
                // it blows.
                float power = (float) (radius * 1.3 * (1.0 - dist / radius));
                float resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, state.getFluidState()).orElse(0f);
                power -= (resistance + 0.3f) * 0.3f;
                if (power > 0 && damageCalculator.shouldBlockExplode(this, level, pos, state, power)) toBlow.add(pos.immutable());
            }
        }
        float diameter = radius * 2f;
        AABB area = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        List<Entity> entities = level.getEntities(source, area);
        EventHooks.onExplosionDetonate(level, this, entities, diameter);
        for (Entity entity : entities) {
            if (entity.ignoreExplosion(this)) continue;
            double dist = Math.sqrt(entity.distanceToSqr(center)) / diameter;
            if (dist > 1.0) continue;
            Vec3 dir = new Vec3(entity.getX() - x, (entity instanceof LivingEntity ? entity.getEyeY() : entity.getY()) - y, entity.getZ() - z);
            if (dir.length() == 0) continue;
            dir = dir.normalize();
            if (damageCalculator.shouldDamageEntity(this, entity)) entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
            double knock = (1.0 - dist) * getSeenPercent(center, entity) * damageCalculator.getKnockbackMultiplier(entity);
            if (entity instanceof LivingEntity living && living.getAttribute(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE) != null) {
                knock *= 1.0 - living.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE);
            }
            Vec3 push = NeoForge.EVENT_BUS.post(new ExplosionKnockbackEvent(level, this, entity, dir.scale(knock))).getKnockbackVelocity();
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
            if (entity instanceof Player player && !player.isSpectator() && !(player.isCreative() && player.getAbilities().flying)) hitPlayers.put(player, push);
        }
    }

    /** Plays the sound, shows the particles and removes (and drops) the blown blocks; sets fires when asked. */
    public void finalizeExplosion(boolean spawnParticles) {
        level.playSound(null, x, y, z, sound, SoundSource.BLOCKS, 4f, (1f + (level.random.nextFloat() - level.random.nextFloat()) * 0.2f) * 0.7f);
        if (spawnParticles) level.addParticle(radius >= 2f && interactsWithBlocks() ? largeParticles : smallParticles, x, y, z, 1.0, 0.0, 0.0);
        if (interactsWithBlocks()) {
            for (BlockPos pos : toBlow) {
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) continue;
                // For DESTROY_WITH_DECAY, one roll at 1/radius (25% at radius 4) decides whether
                // the block drops at all. The game instead passes the radius to the block's loot
                // table, whose explosion decay thins the drops item by item.
                boolean drop = blockInteraction == BlockInteraction.DESTROY || level.random.nextFloat() < 1f / radius;
                if (drop) Block.dropResources(state, level, pos, state.hasBlockEntity() ? level.getBlockEntity(pos) : null, source, ItemStack.EMPTY);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                state.getBlock().wasExploded(level, pos, this);
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                    level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                }
            }
        }
    }

    /**
     * TRIGGER_BLOCK counts as not touching blocks here, so the positions it gathers are neither
     * removed nor told of the hit. The game treats every mode but KEEP as touching blocks.
     */
    public boolean interactsWithBlocks() { return blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    @Nullable public Entity getDirectSourceEntity() { return source; }
    @Nullable public LivingEntity getIndirectSourceEntity() {
        if (source instanceof LivingEntity living) return living;
        if (source instanceof net.minecraft.world.entity.projectile.Projectile p && p.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }
}
