// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.CrossbowAttackMob: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.jetbrains.annotations.Nullable;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean charging);
    void onCrossbowAttackPerformed();
    @Nullable LivingEntity getTarget();

    /** Shoots an arrow from the held crossbow at the target (plain: one arrow, no loaded-projectile data). */
    default void performCrossbowAttack(LivingEntity user, float velocity) {
        ItemStack weapon = user.getMainHandItem().getItem() instanceof CrossbowItem ? user.getMainHandItem() : user.getOffhandItem();
        LivingEntity target = getTarget();
        // Fires only with a target but whether loaded or not; Minecraft's crossbow shoots only
        // what it holds charged, and shoots with no target too.
        if (weapon.getItem() instanceof CrossbowItem && target != null) {
            AbstractArrow arrow = ProjectileUtil.getMobArrow(user, new ItemStack(Items.ARROW), 1.0f, weapon);
            double dx = target.getX() - user.getX(), dz = target.getZ() - user.getZ();
            double dy = target.getY(1.0 / 3.0) - arrow.getY();
            arrow.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, velocity, 14 - user.level().getDifficulty().getId() * 4);
            user.level().addFreshEntity(arrow);
        }
        onCrossbowAttackPerformed();
    }
}
