package com.jalnovel.amulet.ability.sylvan;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.entity.MonarchBeeEntity;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Calls a swarm of monarch bees to guard the caster.
 *
 * @param count         bees summoned
 * @param radius        reach of the call in blocks: the radius of the gold ring sent to clients
 *                      ({@link FxPacket.Kind#MONARCH_CALL}'s size), and each bee launches toward a foe inside it
 *                      (else outward) as it emerges
 * @param callTicks     ticks over which the bees emerge, one after another, as the hounds rise in
 *                      HellhoundsAbility
 * @param lifetimeTicks how long each bee stays
 */
public record BeeMonarchAbility(int count, int radius, int callTicks, int lifetimeTicks, int cooldownTicks)
        implements ActiveAbility {

    /** Distance from the caster at which the bees appear. */
    private static final double EMERGE_DISTANCE = 1.4;

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.bee_monarch", count, lifetimeTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FxPacket(FxPacket.Kind.MONARCH_CALL, origin, (float) radius));
        Sounds.play(level, origin, SoundEvents.BELL_RESONATE, 1.0F, 1.6F);
        Sounds.play(level, origin, SoundEvents.EVOKER_PREPARE_SUMMON, 0.8F, 1.6F);
        for (int i = 0; i < count; i++) {
            int index = i;
            ServerScheduler.schedule(count <= 1 ? 0 : i * callTicks / count, () -> emerge(level, player, index));
        }
        player.displayClientMessage(Component.translatable("message.jalnovel.bee_monarch", count)
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    private void emerge(ServerLevel level, ServerPlayer owner, int index) {
        if (owner.isRemoved() || owner.level() != level) return;
        double angle = index * 2.39996 + owner.getYRot() * Mth.DEG_TO_RAD; // golden angle: an even spread
        Vec3 out = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
        Vec3 at = owner.position().add(out.scale(EMERGE_DISTANCE)).add(0.0, 1.2 + level.random.nextDouble() * 0.8, 0.0);
        List<LivingEntity> foes = Summons.foesAround(owner, radius);
        Vec3 heading = foes.isEmpty() ? out.add(0.0, 0.4, 0.0)
                : foes.get(index % foes.size()).getEyePosition().subtract(at);
        MonarchBeeEntity.summon(level, owner, at, heading.normalize().scale(0.5),
                lifetimeTicks + level.random.nextInt(20));
        level.sendParticles(ParticleTypes.WAX_OFF, at.x, at.y, at.z, 6, 0.2, 0.2, 0.2, 0.05);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, at.x, at.y, at.z, 3, 0.3, 0.2, 0.3, 0.0);
        Sounds.play(level, at, SoundEvents.BEEHIVE_EXIT, 0.6F, 0.9F + level.random.nextFloat() * 0.3F);
    }
}
