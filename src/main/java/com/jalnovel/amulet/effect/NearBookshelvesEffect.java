/*
 * Acts as a wrapper that forwards an inner amulet effect's hooks only while a bookshelf lies
 * within the radius of the wearer's block position. Each hook runs its own proximity scan at the
 * moment it fires, so the check follows the wearer from tick to tick. While the wearer is away,
 * the tick hook keeps calling the inner effect's unequip, which turns it off until the wearer
 * comes back near books.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.amulet.ability.librarian.Bookshelves;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Wraps another effect so it only applies while a bookshelf stands within {@code radius} blocks of the
 * wearer — the library sibling of {@link InBiomeEffect}. Away from books the inner effect is inert
 * (and unequipped).
 */
public record NearBookshelvesEffect(int radius, AmuletEffect inner) implements AmuletEffect {
    /**
     * The tooltip nests the inner effect's description with the radius.
     */
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.effect.near_bookshelves", radius, inner.description());
    }

    /**
     * On a client level this is always false. It scans and sorts the whole sphere even though only
     * emptiness matters, so a large radius costs a lot on every tick and every event.
     */
    private boolean isNear(LivingEntity wearer) {
        return wearer.level() instanceof ServerLevel level
                && !Bookshelves.within(level, wearer.blockPosition(), radius).isEmpty();
    }

    /**
     * Away from books the inner effect's unequip runs again on every tick. For a
     * PermanentMobEffect this removes its infinite effect when the wearer steps away and adds it
     * back on the next tick near a shelf.
     */
    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        if (isNear(wearer)) inner.onWearerTick(wearer, stack);
        else inner.onUnequip(wearer, stack);
    }

    /**
     * Unequip is forwarded without a proximity check, so the inner effect can clean up even when
     * the amulet comes off far from books.
     */
    @Override
    public void onUnequip(LivingEntity wearer, ItemStack stack) {
        inner.onUnequip(wearer, stack);
    }

    /**
     * Away from books the event reaches the inner effect untouched, as if it were not worn.
     */
    @Override
    public void onWearerFall(LivingFallEvent event, LivingEntity wearer, ItemStack stack) {
        if (isNear(wearer)) inner.onWearerFall(event, wearer, stack);
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        if (isNear(wearer)) inner.onWearerHurt(event, wearer, stack);
    }

    @Override
    public void onWearerHitByProjectile(ProjectileImpactEvent event, LivingEntity wearer, ItemStack stack) {
        if (isNear(wearer)) inner.onWearerHitByProjectile(event, wearer, stack);
    }

    @Override
    public void onWearerDeath(LivingDeathEvent event, LivingEntity wearer, ItemStack stack) {
        if (isNear(wearer)) inner.onWearerDeath(event, wearer, stack);
    }

    @Override
    public void onWearerHeal(LivingHealEvent event, LivingEntity wearer, ItemStack stack) {
        if (isNear(wearer)) inner.onWearerHeal(event, wearer, stack);
    }

    @Override
    public void onEndermanStare(EnderManAngerEvent event, Player wearer, ItemStack stack) {
        if (isNear(wearer)) inner.onEndermanStare(event, wearer, stack);
    }

    /**
     * A wrapped drawback stays a drawback, so classification follows the inner effect whatever the
     * radius.
     */
    @Override
    public boolean isDrawback() {
        return inner.isDrawback();
    }
}
