package com.jalnovel.amulet.ability.sylvan;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Opens one more blossom in the caster's petal swarm (up to five). A flower held in either hand is spent
 * (kept in creative) and colours the blossom, a wither rose withering what its petals hit; with none the
 * blossom is of plain petals. The swarm fires at foes within {@code range} for {@code damage} a petal, and
 * stays only while the amulet is worn.
 */
public record PetalGunAbility(int range, float damage, int cooldownTicks) implements ActiveAbility {
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.petal_gun", 5, Math.round(damage), range);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        int slot = PetalSwarms.freeSlot(player);
        if (slot < 0) {
            player.displayClientMessage(Component.translatable("message.jalnovel.petal_gun_full")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        Item flower = null;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (held.is(ItemTags.FLOWERS)) {
                flower = held.getItem();
                if (!player.getAbilities().instabuild) held.shrink(1);
                break;
            }
        }
        PetalSwarms.bloom(player, slot, flower, range, damage);
        Sounds.play(player.level(), player.position(), SoundEvents.PINK_PETALS_PLACE, 1.0F, 1.2F);
        Sounds.play(player.level(), player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 0.6F, 1.6F);
        return true;
    }

    /** Keeps the swarm alive while the amulet is worn. */
    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack amulet) {
        if (wearer instanceof ServerPlayer player) PetalSwarms.worn(player);
    }
}
