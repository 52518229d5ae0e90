// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.EventHooks: plain, for running JalnoVel here.
package net.neoforged.neoforge.event;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jetbrains.annotations.Nullable;

public final class EventHooks {
    private EventHooks() {}

    /** Posts ProjectileImpactEvent; true when a listener cancelled the impact. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray)).isCanceled();
    }

    /** Posts ExplosionEvent.Start; true when a listener cancelled the explosion. */
    public static boolean onExplosionStart(Level level, Explosion explosion) {
        return NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion)).isCanceled();
    }

    /** Posts ExplosionEvent.Detonate; listeners may remove entries of the list and of the explosion's blocks. */
    public static void onExplosionDetonate(Level level, Explosion explosion, List<Entity> list, double diameter) {
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, list));
    }

    /** Posts PlayerInteractEvent.RightClickItem; the answer when a listener cancelled the use, else null. */
    @Nullable
    public static InteractionResult onItemRightClick(Player player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        return event.isCanceled() ? event.getCancellationResult() : null;
    }

    /** Posts EntityMobGriefingEvent, starting from the mobGriefing game rule (on, as the default rule is); whether the entity may change blocks. */
    public static boolean canEntityGrief(Level level, @Nullable Entity entity) {
        return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(level, entity, true)).canGrief();
    }

    /** Posts ItemTooltipEvent after the tooltip lines were built; listeners edit the list. */
    public static ItemTooltipEvent onItemTooltip(ItemStack stack, @Nullable Player player, List<Component> lines, TooltipFlag flags, Item.TooltipContext context) {
        return NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines, flags, context));
    }

    public static void onStartEntityTracking(Entity entity, Player player) { NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity)); }

    public static void onStopEntityTracking(Entity entity, Player player) { NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity)); }

    public static void firePlayerRespawnEvent(Player player, boolean endConquered) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, endConquered)); }

    /** Posts PlayerInteractEvent.LeftClickBlock; cancelled, the click does nothing. */
    public static PlayerInteractEvent.LeftClickBlock onLeftClickBlock(Player player, BlockPos pos, Direction face, PlayerInteractEvent.LeftClickBlock.Action action) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face, action));
    }
}
