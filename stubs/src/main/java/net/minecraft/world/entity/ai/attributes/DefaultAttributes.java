// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.DefaultAttributes: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.CommonHooks;

/** Attribute sets per living entity type: vanilla's here, the mod's from EntityAttributeCreationEvent (via CommonHooks). */
public class DefaultAttributes {
    private static Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers;

    private static Map<EntityType<? extends LivingEntity>, AttributeSupplier> vanilla() {
        if (suppliers == null) {
            Map<EntityType<? extends LivingEntity>, AttributeSupplier> m = new HashMap<>();
            m.put(EntityType.PLAYER, Player.createAttributes().build());
            m.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
            m.put(EntityType.WOLF, Wolf.createAttributes().build());
            m.put(EntityType.BEE, Bee.createAttributes().build());
            m.put(EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build());
            m.put(EntityType.SLIME, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.ATTACK_DAMAGE).build());
            // These types share one monster set here, while Minecraft gives each type its own
            // values.
            for (EntityType<? extends LivingEntity> t : java.util.List.of(EntityType.CREEPER, EntityType.HOGLIN, EntityType.WARDEN, EntityType.ZOMBIE, EntityType.SKELETON,
                    EntityType.ZOGLIN, EntityType.WITHER_SKELETON, EntityType.WITHER, EntityType.WITCH, EntityType.VINDICATOR, EntityType.SHULKER, EntityType.RAVAGER,
                    EntityType.POLAR_BEAR, EntityType.PIGLIN_BRUTE, EntityType.IRON_GOLEM, EntityType.ILLUSIONER, EntityType.GUARDIAN, EntityType.ELDER_GUARDIAN,
                    EntityType.GHAST, EntityType.EVOKER, EntityType.ENDERMAN, EntityType.BLAZE))
                m.put(t, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).build());
            suppliers = m;
        }
        return suppliers;
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = CommonHooks.getAttributesView().get(type);
        if (s == null) s = vanilla().get(type);
        // Types missing from both maps fall back to a bare living set, which Minecraft does not
        // do.
        return s != null ? s : LivingEntity.createLivingAttributes().build();
    }
}
