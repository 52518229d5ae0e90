/*
 * An amulet effect that keeps the listed mob effects off the wearer by removing any of them found
 * on each wearer tick. Its tooltip names the effects as a comma-separated list.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** None of the listed effects can stay on the wearer: each is stripped on the tick it lands. */
public record UnboundEffect(List<Holder<MobEffect>> effects) implements AmuletEffect {
    @Override
    public Component description() {
        MutableComponent names = Component.empty();
        for (int i = 0; i < effects.size(); i++) {
            // A separator goes before every name but the first, so three effects read "A, B, C".
            // An empty list yields an empty name component.
            if (i > 0) names.append(", ");
            names.append(effects.get(i).value().getDisplayName());
        }
        return Component.translatable("tooltip.jalnovel.effect.unbound", names);
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        for (Holder<MobEffect> effect : effects) {
            // The presence check means removeEffect is only called for effects the wearer actually
            // has.
            if (wearer.hasEffect(effect)) wearer.removeEffect(effect);
        }
    }
}
