/*
 * Registers every item of the mod in one deferred register under the "jalnovel" namespace: plain
 * chain and gemstone items, two block items, the seal cube and the amulets. Each static field
 * calls ITEMS.register while the class initialises. That call only records a name and a supplier.
 * The supplier builds the Item later, when the item registry event fires, and the DeferredItem
 * then resolves to it. Each amulet's AmuletItem.Definition is assembled from effect and ability
 * objects by a builder, and it is built right away during class initialisation, then captured by
 * the supplier.
 */
package com.jalnovel.registry;

import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.amulet.AmuletTier;
import com.jalnovel.amulet.ParagonAmuletItem;
import com.jalnovel.amulet.ability.aegis.AegisDomeAbility;
import com.jalnovel.amulet.ability.aegis.MirrorWardAbility;
import com.jalnovel.amulet.ability.chrono.RewindAbility;
import com.jalnovel.amulet.ability.chrono.TimeStopAbility;
import com.jalnovel.amulet.ability.geomancy.BlockHoleAbility;
import com.jalnovel.amulet.ability.geomancy.RockShieldAbility;
import com.jalnovel.amulet.ability.geomancy.SeismicSlamAbility;
import com.jalnovel.amulet.ability.glacial.FrostNovaAbility;
import com.jalnovel.amulet.ability.glacial.GlacialRuptureAbility;
import com.jalnovel.amulet.ability.infernal.HellhoundsAbility;
import com.jalnovel.amulet.ability.infernal.UnderworldExpressAbility;
import com.jalnovel.amulet.ability.librarian.OfudaAbility;
import com.jalnovel.amulet.ability.librarian.PaperCutsAbility;
import com.jalnovel.amulet.ability.librarian.TomeTempestAbility;
import com.jalnovel.amulet.ability.lightning.LightningDashAbility;
import com.jalnovel.amulet.ability.lightning.StormCallAbility;
import com.jalnovel.amulet.ability.meteor.MeteorShowerAbility;
import com.jalnovel.amulet.ability.meteor.MeteorVolleyAbility;
import com.jalnovel.amulet.ability.recall.RecallAbility;
import com.jalnovel.amulet.ability.recall.SetReturnPointAbility;
import com.jalnovel.amulet.ability.rift.RiftAbility;
import com.jalnovel.amulet.ability.rift.RiftKind;
import com.jalnovel.amulet.ability.seal.CaptureSealAbility;
import com.jalnovel.amulet.ability.seal.ContainAbility;
import com.jalnovel.amulet.ability.seal.SealOpeningAbility;
import com.jalnovel.amulet.ability.sovereign.AriseAbility;
import com.jalnovel.amulet.ability.sovereign.AuraSightAbility;
import com.jalnovel.amulet.ability.sovereign.ChainBindingAbility;
import com.jalnovel.amulet.ability.stealth.ShadowSwapAbility;
import com.jalnovel.amulet.ability.stealth.StealthAbility;
import com.jalnovel.amulet.ability.strike.GodStrikeAbility;
import com.jalnovel.amulet.ability.strike.MarkTargetAbility;
import com.jalnovel.amulet.ability.sylvan.BeeMonarchAbility;
import com.jalnovel.amulet.ability.sylvan.PetalGunAbility;
import com.jalnovel.amulet.ability.sylvan.RootEnsnareAbility;
import com.jalnovel.amulet.effect.BlastWardEffect;
import com.jalnovel.amulet.effect.BorrowedTimeEffect;
import com.jalnovel.amulet.effect.EndermanCalmEffect;
import com.jalnovel.amulet.effect.FrostboundEffect;
import com.jalnovel.amulet.effect.InBiomeEffect;
import com.jalnovel.amulet.effect.InDimensionEffect;
import com.jalnovel.amulet.effect.InSunlightEffect;
import com.jalnovel.amulet.effect.InWaterEffect;
import com.jalnovel.amulet.effect.LingeringMobEffect;
import com.jalnovel.amulet.effect.MaxHealthEffect;
import com.jalnovel.amulet.effect.NearBookshelvesEffect;
import com.jalnovel.amulet.effect.PermanentMobEffect;
import com.jalnovel.amulet.effect.ProjectileDeflectEffect;
import com.jalnovel.amulet.effect.ShortCircuitEffect;
import com.jalnovel.amulet.effect.SlowHealingEffect;
import com.jalnovel.amulet.effect.UnboundEffect;
import com.jalnovel.amulet.effect.VoidRescueEffect;
import com.jalnovel.amulet.effect.VulnerabilityEffect;

import java.util.List;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Every registration below goes through this register, so each id is "jalnovel:<name>"; names
     * must be unique, because registering the same name twice on a DeferredRegister throws.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("jalnovel");
    /**
     * Game ticks in one second, since the game runs 20 ticks per second; durations are written as
     * n * SECONDS, so 6 * SECONDS is 120 ticks and 300 * SECONDS is 6000, while bare numbers
     * elsewhere are passed unscaled.
     */
    private static final int SECONDS = 20;

    /**
     * Plain item with default properties, so it stacks to 64 at common rarity.
     */
    private static DeferredItem<Item> chain(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * Same shape as chain() but marked uncommon rarity.
     */
    private static DeferredItem<Item> gemstone(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    }

    /**
     * Amulets never stack and are epic rarity; the caller builds the definition before this runs,
     * so the lambda only captures an existing object and hands it to the item.
     */
    private static DeferredItem<AmuletItem> amulet(String name, AmuletItem.Definition definition) {
        return ITEMS.register(name,
                () -> new AmuletItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), definition));
    }

    /**
     * The three chains differ only by registry name; chain() gives them identical properties.
     */
    public static final DeferredItem<Item> IRON_AMULET_CHAIN = chain("iron_amulet_chain");
    public static final DeferredItem<Item> GOLD_AMULET_CHAIN = chain("gold_amulet_chain");
    public static final DeferredItem<Item> SHULKER_AMULET_CHAIN = chain("shulker_amulet_chain");

    /**
     * Gemstones named after eleven of the amulets; rift, sovereign, seal, paragon and cataclysm
     * have none registered here.
     */
    public static final DeferredItem<Item> LIGHTNING_STONE = gemstone("lightning_stone");
    public static final DeferredItem<Item> SHADOW_STONE = gemstone("shadow_stone");
    public static final DeferredItem<Item> RECALL_STONE = gemstone("recall_stone");
    public static final DeferredItem<Item> METEOR_STONE = gemstone("meteor_stone");
    public static final DeferredItem<Item> GLACIAL_STONE = gemstone("glacial_stone");
    public static final DeferredItem<Item> GEOMANCY_STONE = gemstone("geomancy_stone");
    public static final DeferredItem<Item> AEGIS_STONE = gemstone("aegis_stone");
    public static final DeferredItem<Item> CHRONO_STONE = gemstone("chrono_stone");
    public static final DeferredItem<Item> SYLVAN_STONE = gemstone("sylvan_stone");
    public static final DeferredItem<Item> INFERNAL_STONE = gemstone("infernal_stone");
    public static final DeferredItem<Item> LIBRARIAN_STONE = gemstone("librarian_stone");

    /**
     * ModBlocks.JEWELERS_BENCH.get() sits inside the supplier because the block exists only after
     * block registration, which runs before item registration; calling get() while this field
     * initialises would fail.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> JEWELERS_BENCH = ITEMS.register(
            "jewelers_bench", () -> new net.minecraft.world.item.BlockItem(ModBlocks.JEWELERS_BENCH.get(),
                    new Item.Properties()));

    /**
     * Same pattern as the bench, but epic rarity.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> RUNIC_OBELISK = ITEMS.register(
            "runic_obelisk", () -> new net.minecraft.world.item.BlockItem(ModBlocks.RUNIC_OBELISK.get(),
                    new Item.Properties().rarity(Rarity.EPIC)));

    /**
     * Single-stack epic item with its own SealCubeItem class; it takes no Definition.
     */
    public static final DeferredItem<com.jalnovel.seal.SealCubeItem> SEAL_CUBE = ITEMS.register("seal_cube",
            () -> new com.jalnovel.seal.SealCubeItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * LightningDashAbility's last argument is 6 * SECONDS (120 ticks) and StormCallAbility's is 45
     * * SECONDS (900); the 40 in ShortCircuitEffect and the leading ints of both abilities are not
     * multiplied by SECONDS.
     */
    public static final DeferredItem<AmuletItem> LIGHTNING_AMULET = amulet("lightning_amulet",
            AmuletItem.Definition.builder(AmuletTier.SILVER)
                    .effect(new PermanentMobEffect(MobEffects.MOVEMENT_SPEED, 0))
                    .effect(new ShortCircuitEffect(2.0f, 40))
                    .ability(new LightningDashAbility(16, 4.0f, 6 * SECONDS))
                    .ability(new StormCallAbility(25, 25, 3, 6.0f, 45 * SECONDS))
                    .build());

    /**
     * Abilities only, with no passive effects; 20 * SECONDS and 60 * SECONDS come to 400 and 1200
     * ticks.
     */
    public static final DeferredItem<AmuletItem> SHADOW_AMULET = amulet("shadow_amulet",
            AmuletItem.Definition.builder(AmuletTier.SILVER)
                    .ability(new StealthAbility(20 * SECONDS, 60 * SECONDS))
                    .ability(new ShadowSwapAbility(48, 12, 60 * SECONDS))
                    .build());

    /**
     * SetReturnPointAbility gets a bare 0, while RecallAbility gets 60 * SECONDS; this definition
     * and cataclysm's are the only ones calling fusionPair, both with (1, 0).
     */
    public static final DeferredItem<AmuletItem> RECALL_AMULET = amulet("recall_amulet",
            AmuletItem.Definition.builder(AmuletTier.SILVER)
                    .ability(new SetReturnPointAbility(0))
                    .ability(new RecallAbility(200.0, 60 * SECONDS))
                    .fusionPair(1, 0)
                    .build());

    /**
     * Effects can nest: InWaterEffect takes another effect object as its argument, as
     * InBiomeEffect, InDimensionEffect, InSunlightEffect and NearBookshelvesEffect do further
     * down.
     */
    public static final DeferredItem<AmuletItem> METEOR_AMULET = amulet("meteor_amulet",
            AmuletItem.Definition.builder(AmuletTier.SILVER)
                    .effect(new BlastWardEffect(0.4f, 0.4f))
                    .effect(new InWaterEffect(new PermanentMobEffect(MobEffects.WEAKNESS, 0)))
                    .ability(new MeteorVolleyAbility(64, 15.0f, 2.5f, 12 * SECONDS))
                    .ability(new MeteorShowerAbility(15 * SECONDS, 5, 20.0, 60 * SECONDS))
                    .build());

    /**
     * VulnerabilityEffect receives a vanilla damage type tag and 2.0f here and on geomancy,
     * whereas librarian passes null in place of the tag.
     */
    public static final DeferredItem<AmuletItem> GLACIAL_AMULET = amulet("glacial_amulet",
            AmuletItem.Definition.builder(AmuletTier.SILVER)
                    .effect(new FrostboundEffect(60))
                    .effect(new VulnerabilityEffect(DamageTypeTags.IS_FIRE, 2.0f))
                    .ability(new GlacialRuptureAbility(18.0f, 8.0f, 12 * SECONDS))
                    .ability(new FrostNovaAbility(6.0f, 6.0f, 30 * SECONDS))
                    .build());

    /**
     * First gold-tier definition and the first with three abilities; RockShieldAbility takes two
     * scaled values, 60 * SECONDS (1200) and 90 * SECONDS (1800).
     */
    public static final DeferredItem<AmuletItem> GEOMANCY_AMULET = amulet("geomancy_amulet",
            AmuletItem.Definition.builder(AmuletTier.GOLD)
                    .effect(new PermanentMobEffect(MobEffects.DIG_SPEED, 1))
                    .effect(new VulnerabilityEffect(DamageTypeTags.IS_FALL, 2.0f))
                    .ability(new RockShieldAbility(2.0f, 60 * SECONDS, 90 * SECONDS))
                    .ability(new BlockHoleAbility(3.0, 15, 90 * SECONDS))
                    .ability(new SeismicSlamAbility(14.0f, 8.0f, 30 * SECONDS))
                    .build());

    /**
     * ProjectileDeflectEffect is this amulet's single effect, and its 0.25f is passed as is.
     */
    public static final DeferredItem<AmuletItem> AEGIS_AMULET = amulet("aegis_amulet",
            AmuletItem.Definition.builder(AmuletTier.GOLD)
                    .effect(new ProjectileDeflectEffect(0.25f))
                    .ability(new MirrorWardAbility(6 * SECONDS, 30 * SECONDS))
                    .ability(new AegisDomeAbility(7.0f, 15 * SECONDS, 60 * SECONDS))
                    .build());

    /**
     * BorrowedTimeEffect takes two scaled values, 5 * SECONDS = 100 and 300 * SECONDS = 6000
     * ticks.
     */
    public static final DeferredItem<AmuletItem> CHRONO_AMULET = amulet("chrono_amulet",
            AmuletItem.Definition.builder(AmuletTier.GOLD)
                    .effect(new BorrowedTimeEffect(5 * SECONDS, 300 * SECONDS))
                    .ability(new RewindAbility(5 * SECONDS, 45 * SECONDS))
                    .ability(new TimeStopAbility(10.0f, 6 * SECONDS, 90 * SECONDS))
                    .build());

    /**
     * Four InBiomeEffect entries are needed because each wrapper holds exactly one inner effect;
     * the haven pair passes null as the second tag, while the bane pair passes SYLVAN_HAVENS
     * there. Both keys come from ModTags, so which biomes match is set by data, not by this file.
     */
    public static final DeferredItem<AmuletItem> SYLVAN_AMULET = amulet("sylvan_amulet",
            AmuletItem.Definition.builder(AmuletTier.GOLD)
                    .effect(new InBiomeEffect(ModTags.SYLVAN_HAVENS, null,
                            new PermanentMobEffect(MobEffects.MOVEMENT_SPEED, 1)))
                    .effect(new InBiomeEffect(ModTags.SYLVAN_HAVENS, null,
                            new PermanentMobEffect(MobEffects.REGENERATION, 0)))
                    .effect(new InBiomeEffect(ModTags.SYLVAN_BANES, ModTags.SYLVAN_HAVENS,
                            new LingeringMobEffect(MobEffects.MOVEMENT_SLOWDOWN, 0, 15 * SECONDS)))
                    .effect(new InBiomeEffect(ModTags.SYLVAN_BANES, ModTags.SYLVAN_HAVENS,
                            new LingeringMobEffect(MobEffects.WEAKNESS, 0, 15 * SECONDS)))
                    .ability(new PetalGunAbility(20, 2.0f, 5 * SECONDS))
                    .ability(new BeeMonarchAbility(20, 20, 30, 60 * SECONDS, 120 * SECONDS))
                    .ability(new RootEnsnareAbility(24.0, 20 * SECONDS, 90 * SECONDS))
                    .build());

    /**
     * InDimensionEffect is keyed by the vanilla Level.NETHER dimension key; the rift amulet
     * repeats the same Fire Resistance wrapper as a separate object.
     */
    public static final DeferredItem<AmuletItem> INFERNAL_AMULET = amulet("infernal_amulet",
            AmuletItem.Definition.builder(AmuletTier.GOLD)
                    .effect(new InDimensionEffect(Level.NETHER,
                            new PermanentMobEffect(MobEffects.FIRE_RESISTANCE, 0)))
                    .effect(new InWaterEffect(new LingeringMobEffect(MobEffects.MOVEMENT_SLOWDOWN, 0, 15 * SECONDS)))
                    .ability(new HellhoundsAbility(4, 30 * SECONDS, 120 * SECONDS))
                    .ability(new UnderworldExpressAbility(20.0, 10, 90 * SECONDS))
                    .build());

    /**
     * NearBookshelvesEffect takes an int and one inner effect, here MaxHealthEffect(0.2f).
     * VulnerabilityEffect gets null instead of a damage tag plus a third string key, and
     * TomeTempestAbility's 300 * SECONDS (6000 ticks) ties chrono's for the largest scaled value
     * in the file.
     */
    public static final DeferredItem<AmuletItem> LIBRARIAN_AMULET = amulet("librarian_amulet",
            AmuletItem.Definition.builder(AmuletTier.GOLD)
                    .effect(new NearBookshelvesEffect(6, new MaxHealthEffect(0.2f)))
                    .effect(new VulnerabilityEffect(null, 2.0f, "tooltip.jalnovel.effect.vulnerable.all.quip"))
                    .ability(new PaperCutsAbility(48.0, 4.0f, 2 * SECONDS))
                    .ability(new OfudaAbility(32.0, 30 * SECONDS, 60 * SECONDS, 150 * SECONDS))
                    .ability(new TomeTempestAbility(20, 100, 50.0, 5.0f, 300 * SECONDS))
                    .build());

    /**
     * Three RiftAbility instances share one class and differ by RiftKind: NETHER and OVERWORLD get
     * 60 * SECONDS (1200), END gets 120 * SECONDS (2400). Two of the three effects are gated on
     * Level.END.
     */
    public static final DeferredItem<AmuletItem> RIFT_AMULET = amulet("rift_amulet",
            AmuletItem.Definition.builder(AmuletTier.SHULKER)
                    .effect(new InDimensionEffect(Level.NETHER,
                            new PermanentMobEffect(MobEffects.FIRE_RESISTANCE, 0)))
                    .effect(new InDimensionEffect(Level.END, new EndermanCalmEffect()))
                    .effect(new InDimensionEffect(Level.END, new VoidRescueEffect(1200)))
                    .ability(new RiftAbility(RiftKind.NETHER, 60 * SECONDS))
                    .ability(new RiftAbility(RiftKind.END, 120 * SECONDS))
                    .ability(new RiftAbility(RiftKind.OVERWORLD, 60 * SECONDS))
                    .build());

    /**
     * AuraSightAbility takes only a double; with SetReturnPointAbility and MarkTargetAbility it is
     * one of three abilities here given no SECONDS-scaled value.
     */
    public static final DeferredItem<AmuletItem> SOVEREIGN_AMULET = amulet("sovereign_amulet",
            AmuletItem.Definition.builder(AmuletTier.SHULKER)
                    .effect(new PermanentMobEffect(MobEffects.NIGHT_VISION, 0))
                    .effect(new InSunlightEffect(new PermanentMobEffect(MobEffects.WEAKNESS, 0)))
                    .ability(new AuraSightAbility(64.0))
                    .ability(new AriseAbility(20, 60 * SECONDS, 120 * SECONDS))
                    .ability(new ChainBindingAbility(24.0, 60 * SECONDS, 90 * SECONDS))
                    .build());

    /**
     * UnboundEffect receives an unmodifiable List.of of three vanilla effects, so nothing can add
     * to that list later.
     */
    public static final DeferredItem<AmuletItem> SEAL_AMULET = amulet("seal_amulet",
            AmuletItem.Definition.builder(AmuletTier.SHULKER)
                    .effect(new PermanentMobEffect(MobEffects.DAMAGE_RESISTANCE, 0))
                    .effect(new UnboundEffect(List.of(MobEffects.MOVEMENT_SLOWDOWN, MobEffects.LEVITATION,
                            MobEffects.DIG_SLOWDOWN)))
                    .effect(new SlowHealingEffect(0.5f))
                    .ability(new SealOpeningAbility(48.0, 30 * SECONDS, 60 * SECONDS, 30 * SECONDS))
                    .ability(new CaptureSealAbility(16.0, 60 * SECONDS))
                    .ability(new ContainAbility(50.0f, 60 * SECONDS, 120 * SECONDS))
                    .build());

    /**
     * Registered without amulet() or a Definition; the field is typed DeferredItem<AmuletItem>,
     * which compiles only because ParagonAmuletItem is an AmuletItem, so code handling amulet
     * fields can treat it like the others.
     */
    public static final DeferredItem<AmuletItem> PARAGON_AMULET = ITEMS.register("paragon_amulet",
            () -> new ParagonAmuletItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * The only definition that calls charges, with 3; it also calls fusionPair(1, 0) like recall,
     * and GodStrikeAbility's 60 * SECONDS is 1200 ticks.
     */
    public static final DeferredItem<AmuletItem> CATACLYSM_AMULET = amulet("cataclysm_amulet",
            AmuletItem.Definition.builder(AmuletTier.SHULKER)
                    .charges(3)
                    .ability(new MarkTargetAbility(200.0, 20))
                    .ability(new GodStrikeAbility(50.0f, 250.0, 60 * SECONDS))
                    .fusionPair(1, 0)
                    .build());

    /**
     * Private constructor, since the class only holds static registrations.
     */
    private ModItems() {}
}
