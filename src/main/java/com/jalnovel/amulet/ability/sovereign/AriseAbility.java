/*
 * Raises the caster's shadow army through ShadowArmy for lifetimeTicks, then plays a title, client
 * wave effects and layered sounds. When the roster's strength is zero or less, or nothing rises,
 * it shows a red message and returns false with no effects.
 */
package com.jalnovel.amulet.ability.sovereign;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * ARISE. Raise the player's shadow army through {@link ShadowArmy} for a limited
 * lifetime, with a title, a visual wave and sounds.
 */
public record AriseAbility(int budget, int lifetimeTicks, int cooldownTicks) implements ActiveAbility {
    /** Radius of the visual wave sent to clients. */
    private static final float WAVE_RADIUS = 9f;

    @Override
    public Component description() {
        // The third argument is a fixed 5, not taken from the record.
        return Component.translatable("tooltip.jalnovel.ability.arise", budget, lifetimeTicks / 20, 5);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        int wanted = ShadowArmy.strength(ShadowArmy.roster(player));
        // raise is only called when the roster has some strength, so an empty army never reaches
        // it. Both risen and wanted appear in the success message.
        int risen = wanted <= 0 ? 0 : ShadowArmy.raise(player, lifetimeTicks);

        if (risen == 0) {
            player.displayClientMessage(Component.translatable("message.jalnovel.arise_empty")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();

        // The title timings (fade in, stay, fade out, in ticks) are sent before the text so that
        // they apply to this title.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(4, 26, 14));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.jalnovel.arise").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)));

        // The wave goes to everyone tracking the caster plus the caster, while the vignette goes
        // to the caster alone.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new FxPacket(FxPacket.Kind.ARISE, at, WAVE_RADIUS));
        PacketDistributor.sendToPlayer(player, new FxPacket(FxPacket.Kind.SHADOW_VIGNETTE, at, 1f));

        Sounds.play(level, at, SoundEvents.EVOKER_PREPARE_SUMMON, 1.2f, 0.5f);
        Sounds.play(level, at, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1.0f, 0.5f);
        Sounds.play(level, at, SoundEvents.BELL_RESONATE, 0.8f, 0.5f);
        // The lambda captures level and the cast position, so the delayed sound plays where the
        // ability was used even if the player has moved.
        ServerScheduler.schedule(6, () -> Sounds.play(level, at, SoundEvents.WARDEN_EMERGE, 0.6f, 1.3f));

        player.displayClientMessage(Component.translatable("message.jalnovel.arise", risen, wanted)
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        return true;
    }
}
