package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.util.PlayerData;
import com.jalnovel.util.Sounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Saves a fall into the void once per cooldown: a wearer dropping below the world's floor is carried back to
 * the ground it last stood on (else to the top of the world's centre column). The cooldown is kept in the
 * wearer's data like {@link BorrowedTimeEffect}'s, and skipped when ability cooldowns are disabled.
 */
public record VoidRescueEffect(int cooldownTicks) implements AmuletEffect {
    private static final String READY_KEY = "void_rescue_ready_at";
    /** The block each wearer last stood in on solid ground. */
    private static final Map<LivingEntity, GlobalPos> LAST_GROUND = new WeakHashMap<>();

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.effect.void_rescue", cooldownTicks / 1200);
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        if (wearer.onGround()) {
            LAST_GROUND.put(wearer, GlobalPos.of(wearer.level().dimension(), wearer.blockPosition()));
        } else if (wearer.getY() < wearer.level().getMinBuildHeight() && wearer.getDeltaMovement().y < 0) {
            rescue(wearer);
        }
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD) && rescue(wearer)) event.setCanceled(true);
    }

    private boolean rescue(LivingEntity wearer) {
        ServerLevel level = (ServerLevel) wearer.level();
        CompoundTag data = wearer instanceof Player player ? PlayerData.get(player) : wearer.getPersistentData();
        long now = level.getServer().overworld().getGameTime();
        boolean charged = !(wearer instanceof ServerPlayer player && AbilityCooldowns.disabled(player));
        if (charged && data.getLong(READY_KEY) > now) return false;
        Vec3 spot = safeSpot(level, wearer);
        if (spot == null) return false;
        Vec3 from = wearer.position();
        wearer.stopRiding();
        wearer.teleportTo(spot.x, spot.y, spot.z);
        wearer.setDeltaMovement(Vec3.ZERO);
        wearer.resetFallDistance();
        if (charged) data.putLong(READY_KEY, now + cooldownTicks);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, from.x, from.y + 1, from.z, 30, 0.3, 0.6, 0.3, 0.1);
        level.sendParticles(ParticleTypes.PORTAL, spot.x, spot.y + 1, spot.z, 40, 0.3, 0.6, 0.3, 0.1);
        Sounds.play(level, spot, SoundEvents.CHORUS_FRUIT_TELEPORT, 1.0F, 0.8F);
        if (wearer instanceof Player player) {
            player.displayClientMessage(Component.translatable("message.jalnovel.void_rescue")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        return true;
    }

    /** The wearer's last ground if it still holds them, else the top of the world's centre column, or null. */
    @Nullable
    private static Vec3 safeSpot(ServerLevel level, LivingEntity wearer) {
        GlobalPos last = LAST_GROUND.get(wearer);
        if (last != null && last.dimension() == level.dimension() && !level.getBlockState(last.pos().below()).isAir()) {
            return Vec3.atBottomCenterOf(last.pos());
        }
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        return top > level.getMinBuildHeight() ? Vec3.atBottomCenterOf(new BlockPos(0, top, 0)) : null;
    }
}
