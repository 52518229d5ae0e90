package com.jalnovel.client;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ProbeTest {
    static void dump(String what) {
        Minecraft mc = Game.client();
        mc.renderFrame(0.5f);
        System.out.println("=== " + what + " post=" + (mc.gameRenderer.currentEffect() == null ? null : mc.gameRenderer.currentEffect().getName())
                + " cam=" + mc.gameRenderer.getMainCamera().getXRot() + "," + mc.gameRenderer.getMainCamera().getYRot() + "," + mc.gameRenderer.getMainCamera().getRoll() + " fov=" + mc.fov
                + " sounds=" + mc.getSoundManager().played().size() + " particles=" + mc.level.particleCount);
        mc.renderBuffers().bufferSource().drawn().forEach((t, v) -> System.out.println("   " + t + " " + v.size()));
        mc.lastGui.draws().forEach(d -> System.out.println("   gui " + d));
    }
    @Test
    void probe3() {
        BlockPos at = Game.freshSpot();
        Minecraft mc = Game.client();
        var player = Game.player();
        player.setYRot(0); player.setXRot(0);
        for (var id : net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (!id.getNamespace().equals("jalnovel")) continue;
            var type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(id);
            Game.freshSpot();
            var e = type.create(Game.overworld());
            e.moveTo(player.getX(), player.getY(), player.getZ() + 6, 0, 0);
            Game.overworld().addFreshEntity(e);
            String err = "";
            try {
                mc.tick();
                mc.renderFrame(0.5f);
            } catch (Throwable t) { err = t.toString(); t.printStackTrace(System.out); }
            var eye = player.getEyePosition();
            double d = e.position().add(0, e.getBbHeight() / 2, 0).distanceTo(eye);
            int band = 0, all = 0;
            StringBuilder types = new StringBuilder();
            for (var en : mc.renderBuffers().bufferSource().drawn().entrySet()) {
                int n = 0;
                for (var v : en.getValue()) { all++; if (Math.abs(Math.sqrt(v.x()*v.x()+v.y()*v.y()+v.z()*v.z()) - d) < 3) { band++; n++; } }
                if (n > 0) types.append(en.getKey()).append("=").append(n).append(" ");
            }
            System.out.println("ENT " + id + " client=" + (mc.level.getEntity(e.getId()) != null) + " removed=" + e.isRemoved() + " band=" + band + " all=" + all + " " + types + err);
        }
    }
    @Test
    void probe2() {
        BlockPos at = Game.freshSpot();
        Game.run("/jalnovel cooldowns off");
        var player = Game.player();
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        player.setXRot(90);
        Game.press(0);
        dump("marked");
        System.out.println(Game.messagesSince(0));
        Game.press(1);
        dump("strike");
        Game.tick(20);
        dump("strike+20");
        player.setXRot(0);
        Game.freshSpot();
        Game.wear(new ItemStack(ModItems.SHADOW_AMULET.get()));
        player.setYRot(0);
        var z = Game.spawn(EntityType.ZOMBIE, player.getX(), player.getY(), player.getZ() + 6);
        System.out.println("BLK " + Game.overworld().getBlockState(BlockPos.containing(player.getEyePosition())) + " " + player.pick(48, 1, false).getType() + " " + ((net.minecraft.world.phys.BlockHitResult) player.pick(48, 1, false)).getBlockPos() + " ROT " + player.getYRot() + " " + player.getXRot() + " " + player.position() + " z " + z.position() + " look " + player.getViewVector(1) + " aim " + com.jalnovel.util.Aim.lookedAt(player, 48, e -> true) + " pick " + player.pick(48, 1, false).getLocation());
        Game.press(1);
        dump("shadowmark");
        Game.freshSpot();
        Game.wear(new ItemStack(ModItems.SOVEREIGN_AMULET.get()));
        z = Game.spawn(EntityType.ZOMBIE, player.getX(), player.getY(), player.getZ() + 3);
        z.hurt(player.damageSources().playerAttack(player), 1000);
        Game.tick(1);
        dump("extract");
        Game.tick(40);
        Game.press(1);
        dump("arise");
        Game.tick(30);
        dump("arise+30");
        System.out.println(Game.messagesSince(0));
    }
    @Test
    void probe() {
        BlockPos at = Game.freshSpot();
        Game.run("/jalnovel cooldowns off");
        dump("fresh");
        Game.wear(new ItemStack(ModItems.RECALL_AMULET.get()));
        Game.press(0);
        dump("recall set");
        Game.wear(new ItemStack(ModItems.CHRONO_AMULET.get()));
        Game.tick(40);
        Game.press(0);
        dump("rewind");
        Game.tick(5);
        dump("rewind+5");
        Game.press(1);
        dump("timestop");
        Game.wear(new ItemStack(ModItems.SYLVAN_AMULET.get()));
        Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        Game.press(0);
        dump("petal");
        Game.wear(new ItemStack(ModItems.SOVEREIGN_AMULET.get()));
        Game.press(0);
        dump("aura");
        Game.wear(new ItemStack(ModItems.INFERNAL_AMULET.get()));
        Game.press(1);
        dump("express");
        Game.tick(3);
        dump("express+3");
    }
}
