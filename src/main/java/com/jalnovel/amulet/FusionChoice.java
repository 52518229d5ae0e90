package com.jalnovel.amulet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * One of an amulet's powers offered as a key for the Paragon being forged,
 * together with its sneak reading if it has one.
 *
 * @param sneak {@code null} for keys that have no sneak reading
 */
public record FusionChoice(
        AbilityOrigin ability,
        @Nullable AbilityOrigin sneak
) {

    /** Whether wielding the Paragon spends a charge (either reading may be the one used). */
    public boolean consumesCharge() {
        // && binds tighter than ||, so the sneak is only consulted when present.
        return ability.ability().consumesCharge()
                || sneak != null && sneak.ability().consumesCharge();
    }

    /** Whether another key shares an ability with this one, in either reading. */
    public boolean overlaps(FusionChoice other) {
        // The check is symmetric: each reading of one key is compared with both readings of the
        // other, and a null sneak never matches.
        return ability.equals(other.ability)
                || sneak != null && (sneak.equals(other.ability) || sneak.equals(other.sneak))
                || other.sneak != null && other.sneak.equals(ability);
    }

    /** The short name of an ability: its description, up to the colon. */
    public static Component name(ActiveAbility ability) {
        String text = ability.description().getString();
        int colon = text.indexOf(':');
        // With no colon, or one at position 0, the whole description is kept.
        return Component.literal(colon > 0 ? text.substring(0, colon) : text);
    }

    public CompoundTag save() {
        CompoundTag tag = ability.save();
        if (sneak != null) {
            tag.put("Sneak", sneak.save());
        }
        return tag;
    }

    @Nullable
    public static FusionChoice load(CompoundTag tag) {
        AbilityOrigin ability = AbilityOrigin.load(tag);
        if (ability == null) {
            return null;
        }
        // A sneak that fails to load becomes null, keeping the key with no sneak reading.
        return new FusionChoice(ability,
                tag.contains("Sneak") ? AbilityOrigin.load(tag.getCompound("Sneak")) : null);
    }

    @Nullable
    public AbilityOrigin sneak() {
        return sneak;
    }
}
