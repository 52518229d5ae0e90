package com.jalnovel.amulet.ability.librarian;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * A page's enchantments, read from the book it came from.
 */
public final class PageLoad {

	/**
	 * Each inscription is one book enchantment with its mapped effect and a level that is always
	 * above 0.
	 */
	private record Inscription(Holder<Enchantment> enchantment, PageEnchant effect, int level) {
	}

	private final List<Inscription> inscriptions;

	/** How many times each rationed effect has already been used. */
	private final Map<PageEnchant, Integer> spent = new HashMap<>();

	private PageLoad(List<Inscription> inscriptions) {
		this.inscriptions = inscriptions;
	}

	public static PageLoad of(ItemStack book) {
		List<Inscription> inscriptions = new ArrayList<>();

		for (Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(book).entrySet()) {
			Holder<Enchantment> enchantment = entry.getKey();
			int level = entry.getIntValue();
			// Zero and negative levels are dropped, so isEnchanted and every effect see only real
			// levels.
			if (level > 0) {
				inscriptions.add(new Inscription(enchantment, PageEnchants.of(enchantment), level));
			}
		}

		// The list is copied to an immutable one, so the inscriptions never change after this.
		return new PageLoad(List.copyOf(inscriptions));
	}

	/** Whether the book carries any enchantment at all. */
	public boolean isEnchanted() {
		return !inscriptions.isEmpty();
	}

	/**
	 * The look of the page: the one latest in {@link PageLook}'s order among
	 * its inscriptions, or PLAIN.
	 */
	public PageLook look() {
		PageLook look = PageLook.PLAIN;
		for (Inscription inscription : inscriptions) {
			// Strictly greater means the enum order is the precedence, and PLAIN stays only when
			// nothing outranks it.
			if (inscription.effect().look().ordinal() > look.ordinal()) {
				look = inscription.effect().look();
			}
		}
		return look;
	}

	/** The base damage carried on to the target, with whatever the load offers. */
	public float damage(float base, LivingEntity target) {
		float multiplier = 1.0F;

		for (Inscription inscription : inscriptions) {
			// Bonuses add rather than multiply: Sharpness V (4.0) plus an unmapped enchantment
			// (0.20) gives 5.2 × base.
			multiplier += inscription.effect().damageBonus(inscription.level(), target);
		}

		// A page cannot deal negative damage; the worst a curse can do is nothing.
		return base * Math.max(0.0F, multiplier);
	}

	/** The volley it throws — Multishot, under whatever name it carries. */
	public int volley() {
		// A page throws three unless an inscription offers more; the largest offer wins and offers
		// do not add.
		int volley = 3;
		for (Inscription inscription : inscriptions) {
			volley = Math.max(volley, inscription.effect().volley(inscription.level()));
		}
		return volley;
	}

	/**
	 * Raises the damage so that armour only stops what is left of its reduction
	 * after the breach. Only armour, toughness and the damage's own nature are
	 * considered.
	 */
	public float breach(LivingEntity target, DamageSource source, float amount) {
		// Breaches from all inscriptions add up.
		float breach = 0.0F;
		for (Inscription inscription : inscriptions) {
			breach += inscription.effect().armorBreach(inscription.level());
		}

		if (breach <= 0.0F || amount <= 0.0F || source.is(DamageTypeTags.BYPASSES_ARMOR)) {
			return amount;
		}

		float after = CombatRules.getDamageAfterAbsorb(target, amount, source,
				target.getArmorValue(), (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS));

		// If armour stops 40% of a 10 blow and the breach is 0.15, 25% is left stopped. So 10 ×
		// 0.75 / 0.6 = 12.5 is returned, and 40% off that is 7.5.
		float stopped = 1.0F - after / amount;
		// Armour that stops nothing leaves the blow unchanged.
		if (stopped <= 0.0F) {
			return amount;
		}

		// What of the reduction is left after the breach eats its share of it,
		// applied to the blow that was actually struck.
		return amount * (1.0F - Math.max(0.0F, stopped - breach)) / (1.0F - stopped);
	}

	/**
	 * Uses one of the effect's ration, counted per effect; false once the
	 * ration is spent.
	 */
	public boolean spend(PageEnchant effect, int ration) {
		// Counts are keyed by record equality, so effects built with equal arguments share one
		// count for the life of this load.
		int used = spent.getOrDefault(effect, 0);
		// With a ration of 2, the first two calls return true and every later one returns false.
		if (used >= ration) {
			return false;
		}

		spent.put(effect, used + 1);
		return true;
	}

	/** Whether the load reaches behind the armour at all. */
	public boolean piercesArmor() {
		for (Inscription inscription : inscriptions) {
			if (inscription.effect().piercesArmor()) {
				return true;
			}
		}
		return false;
	}

	/** The highest block-cutting power among the inscriptions. */
	public float cuttingPower() {
		float power = 0.0F;
		for (Inscription inscription : inscriptions) {
			// This takes the highest value, not the sum.
			power = Math.max(power, inscription.effect().cuttingPower(inscription.level()));
		}
		return power;
	}

	/**
	 * A stand-in tool wearing precisely the page's enchantments: shears when
	 * Silk Touch is among them, otherwise a book.
	 */
	public ItemStack cuttingTool() {
		// Every inscription goes on the tool at its own level.
		ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);

		boolean silkTouch = false;
		for (Inscription inscription : inscriptions) {
			enchantments.set(inscription.enchantment(), inscription.level());
			silkTouch |= inscription.enchantment().is(Enchantments.SILK_TOUCH);
		}

		ItemStack tool = new ItemStack(silkTouch ? Items.SHEARS : Items.BOOK);
		EnchantmentHelper.setEnchantments(tool, enchantments.toImmutable());
		return tool;
	}

	/** Looting's reach, for whatever looting is carried under — 0 if none. */
	public int looting() {
		int looting = 0;

		for (Inscription inscription : inscriptions) {
			// Matching is by effect type, so any id mapped to Plunder counts; the highest level
			// wins.
			if (inscription.effect() instanceof PageEnchants.Plunder) {
				looting = Math.max(looting, inscription.level());
			}
		}

		return looting;
	}

	public void wound(PageStrike strike) {
		for (Inscription inscription : inscriptions) {
			// Every inscription runs in list order, with no early stop.
			inscription.effect().onWound(strike, inscription.level());
		}
	}

	public void touch(PageStrike strike) {
		for (Inscription inscription : inscriptions) {
			inscription.effect().onTouch(strike, inscription.level());
		}
	}
}
