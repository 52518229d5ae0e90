package com.jalnovel.client;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.librarian.Kanji;
import com.jalnovel.entity.OfudaEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.jetbrains.annotations.Nullable;

/** Client-side overlay for an ofuda being written: the slip, its three
 *  kanji painted from kanji.png, the seal and the closing fold. */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class OfudaClient {

    public static final ResourceLocation SLIP =
            JalnoVel.id("textures/misc/ofuda.png");
    public static final ResourceLocation KANJI =
            JalnoVel.id("textures/misc/kanji.png");
    private static final ResourceLocation GLOW =
            JalnoVel.id("textures/misc/soft_glow.png");

    // Size of the slip in its own pixels.
    private static final int SLIP_WIDTH = 40;
    private static final int SLIP_HEIGHT = 104;
    // Where on the slip the kanji sits, relative to the slip's centre.
    private static final int KANJI_Y = -8;
    // Where the seal sits, relative to the slip's centre.
    private static final int SEAL_Y = 40;

    // Colour the kanji texture is tinted with.
    private static final float[] INK = {0.10F, 0.08F, 0.06F};

    /** Only the local player's own ofuda is shown. */
    private static boolean isLocalPlayer(final int entityId) {
        final LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.getId() == entityId;
    }

    @Nullable private static OfudaEntity writing;

    private OfudaClient() {}

    /** Remembers the ofuda to draw if the local player is its caster. */
    public static void writing(final OfudaEntity ofuda) {
        if (isLocalPlayer(ofuda.casterId())) {
            writing = ofuda;
        }
    }

    /** A kanji was struck; the third one hits hardest and flashes. */
    public static void strike(final int writerId, final int frame) {
        if (!isLocalPlayer(writerId)) {
            return;
        }
        // Frames 0, 1 and 2 give quakes of 0.4, 0.75 and 1.1, and punches of 0.02, 0.045 and 0.07.
        CameraShake.quake(0.4F + 0.35F * frame, 4, 0);
        ImpactFrames.punch(0.02F + 0.025F * frame);
        if (frame == 2) {
            ImpactFrames.flash(0.3F);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(final RenderGuiEvent.Post event) {
        final OfudaEntity ofuda = writing;
        if (ofuda == null) {
            return;
        }
        // Clear the field once the ofuda is gone or no longer writing, so it is not kept after it
        // ends.
        if (ofuda.isRemoved()
                || ofuda.phase() != OfudaEntity.Phase.WRITING) {
            writing = null;
            return;
        }
        final float age = ofuda.tickCount
                + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The fold ends at age 36 (29 + 7), where sink reaches zero, so nothing would be visible
        // past this point.
        if (age >= 36F) {
            return;
        }
        draw(event.getGuiGraphics(), ofuda, age);
    }

    private static void draw(final GuiGraphics gui, final OfudaEntity ofuda,
            final float age) {
        final PoseStack pose = gui.pose();
        final int w = gui.guiWidth();
        final int h = gui.guiHeight();

        // On-screen height of the slip; everything below is drawn in slip
        // pixels scaled by this.
        final float height = Math.min(h * 0.6F, w * 0.55F
                * SLIP_HEIGHT / SLIP_WIDTH);
        // Screen pixels per slip pixel. A 480×270 GUI gives height = min(162, 686.4) = 162, so
        // scale ≈ 1.56.
        final float scale = height / SLIP_HEIGHT;
        // Tick the seal is stamped.
        final int sealed = 24;
        // The third kanji is the one that was drawn.
        final Kanji drawn = ofuda.drawn();

        // The slip unfurls, holds, then folds away and shrinks. The shrink is
        // squared so it lands rather than melting away.
        final float rise = Mth.clamp(age / 5F, 0F, 1F);
        // The cut runs from 0 at age 29 to 1 at age 36.
        final float cut = Mth.clamp((age - 29F) / 7F, 0F, 1F);
        // A cut of 0.5 gives sink 0.75, and a cut of 1 gives sink 0.
        final float sink = 1F - cut * cut;
        // Time since the drawn kanji was struck. Negative means not yet.
        final float signAge = age - OfudaEntity.strikesAt(2);

        // Each strike and the seal shake the slip briefly.
        float shakeX = 0F;
        float shakeY = 0F;
        for (int f = 0; f <= 3; f++) {
            // Indexes 0 to 2 are the three strikes, and index 3 is the seal at tick 24.
            final float since = age - (f < 3 ? OfudaEntity.strikesAt(f) : sealed);
            if (since >= 0F && since < 5F) {
                // The drawn kanji shakes hardest and the seal lightest. Each shake decays linearly
                // to zero over 5 ticks.
                final float amplitude = (f == 2 ? 6F : f == 3 ? 2F : 3.5F)
                        * (1F - since / 5F);
                // Different frequencies and phase offsets keep X and Y, and the separate shakes,
                // from moving in step.
                shakeX += amplitude * Mth.sin(age * 37F + f * 11F);
                shakeY += amplitude * Mth.cos(age * 29F + f * 7F);
            }
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        pose.pushPose();
        pose.translate(w / 2F + shakeX, h / 2F + shakeY, 0F);
        // The slip starts tilted -8° while it rises and turns to 35° by the end of the cut.
        pose.mulPose(Axis.ZP.rotationDegrees(
                cut * 35F - (1F - rise) * 8F));
        // Width grows from 0.8 to 1. Height follows outBack, clamped at zero so the slip is never
        // mirrored.
        pose.scale(scale * sink * Mth.lerp(rise, 0.8F, 1F),
                scale * sink * Math.max(0F, Easing.outBack(rise)), 1F);

        // Glow behind the slip, only once the drawn kanji has been struck.
        if (signAge >= 0F) {
            // The glow fades in over 3 ticks, then pulses between 0.22 and 0.38.
            glow(gui, 0F, 0F, 150F, drawn,
                    Mth.clamp(signAge / 3F, 0F, 1F) * (0.30F
                            + 0.08F * Mth.sin(age * 0.6F)));
        }

        // The slip itself, faded in by alpha.
        gui.setColor(1F, 1F, 1F, rise);
        // Draws the 40×104 slip from the top-left of the 64×128 sheet. The seal comes from the
        // same sheet.
        gui.blit(SLIP, -SLIP_WIDTH / 2, -SLIP_HEIGHT / 2,
                SLIP_WIDTH, SLIP_HEIGHT, 0, 0, 40, 104, 64, 128);

        // Ink spatter per strike, seeded so it stays the same every frame.
        for (int f = 0; f < 3; f++) {
            if (age >= OfudaEntity.strikesAt(f)) {
                // A seed of id * 31 + f is rebuilt every frame, so each strike's dots stay in
                // place.
                spatter(gui, ofuda.getId() * 31L + f, rise);
            }
        }

        // Burst of rays around the drawn kanji.
        if (signAge >= 0F && signAge < 9F) {
            final float burst = signAge / 9F;
            // alpha() fills only the top byte, so rgb() must keep to the low 24 bits.
            final int flare = (alpha(1F - burst)) | drawn.rgb();
            // The radius grows from 18 to 88.
            final float radius = 18F + 70F * Easing.outCubic(burst);
            for (int b = 0; b < 12; b++) {
                pose.pushPose();
                pose.translate(0F, KANJI_Y, 0F);
                // Twelve rays sit 30° apart, with odd ones offset by 15° and drawn at 0.7 length.
                pose.mulPose(Axis.ZP.rotationDegrees(b * 30F + 15F * (b % 2)));
                gui.fill(-1, 16, 1, (int) Math.ceil(
                        radius * (b % 2 == 0 ? 1F : 0.7F)), flare);
                pose.popPose();
            }
        }

        for (int f = 0; f < 3; f++) {
            kanji(gui, ofuda, f, age, rise);
        }

        // The seal is stamped: it starts large and settles to its size.
        if (age >= sealed) {
            // The seal fades in over 2.5 ticks while its scale eases from 2.2 down to 1.
            final float seal = Mth.clamp((age - sealed) / 2.5F, 0F, 1F);
            final float puff = 2.2F - 1.2F * Easing.outCubic(seal);

            pose.pushPose();
            pose.translate(0F, SEAL_Y, 0F);
            pose.scale(puff, puff, 1F);
            gui.setColor(1F, 1F, 1F, seal);
            gui.blit(SLIP, -6, -6, 12, 12, 44, 0, 12, 12, 64, 128);
            pose.popPose();
        }

        // Ends the slip transform, so the fold glow and the name are placed in screen space.
        pose.popPose();

        // While the slip folds away, a coloured and a white glow swell and
        // fade at the screen centre.
        if (cut > 0F) {
            // The flash peaks at cut 0.5.
            final float flash = Mth.sin(cut * (float) Math.PI);
            // out stays at 1 until cut 0.75, then drops to 0.4 at cut 1.
            final float out = 1F - Mth.clamp((cut - 0.75F) / 0.25F, 0F, 1F)
                    * 0.6F;
            pose.pushPose();
            pose.translate(w / 2F, h / 2F, 0F);
            glow(gui, 0F, 0F, height * (0.20F + 0.60F * flash), drawn,
                    Math.min(1F, cut * 2.5F) * out);
            glowWhite(gui, height * (0.08F + 0.25F * flash),
                    Math.min(1F, cut * 3F) * out);
            pose.popPose();
        }

        // Name of the drawn kanji below the slip, and its target if that is
        // someone other than the local player.
        if (signAge >= 0F) {
            // The name fades in over 4 ticks and out again with the cut.
            final float said = Mth.clamp(signAge / 4F, 0F, 1F)
                    * (1F - cut);
            if (said > 0.05F) {
                Component text = Component.translatable(drawn.translationKey());
                final LivingEntity for_ = ofuda.target();
                if (for_ != null && !isLocalPlayer(for_.getId())) {
                    text = Component.translatable("gui.jalnovel.ofuda.for",
                            text, for_.getDisplayName());
                }
                // setColor tints the text too, so it is reset to white first.
                gui.setColor(1F, 1F, 1F, 1F);
                gui.drawCenteredString(Minecraft.getInstance().font, text,
                        w / 2, Mth.floor(h / 2F + height / 2F
                                + 6F),
                        alpha(said) | drawn.rgb());
            }
        }

        // Restore the colour and blend state for the rest of the GUI.
        gui.setColor(1F, 1F, 1F, 1F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // ── Ink ─────────────────────────────────────────────────────────────

    /** One kanji: it falls onto the slip shortly before its strike, and all
     *  but the drawn one grow and fade out before the next one lands. */
    private static void kanji(final GuiGraphics gui, final OfudaEntity ofuda,
            final int frame, final float age, final float slip) {
        final int dropped = OfudaEntity.strikesAt(frame);
        // Each kanji appears 4 ticks before its strike.
        if (age < dropped - 4) {
            return;
        }
        final boolean reading = frame == 2;
        // fall goes from 0 to 1 over those 4 ticks and reaches 1 at the strike.
        final float fall = Mth.clamp((age - dropped + 4) / 4F, 0F, 1F);
        // Ease-in collapse from large to its own size.
        final float collapse = 1F - fall * fall * fall;
        // The kanji shrinks from 4.5× to 1×.
        final float spread = 1F + 3.5F * collapse;
        float fade = (0.2F + 0.8F * fall) * slip;
        float lift = 0F;
        if (!reading) {
            // Earlier kanji fade over 3 ticks, starting 4 ticks before the next strike, so they
            // are gone one tick before it.
            final float gone = Mth.clamp(
                    (age - OfudaEntity.strikesAt(frame + 1) + 4) / 3F,
                    0F, 1F);
            if (gone >= 1F) {
                return;
            }
            fade *= 1F - gone;
            // A fading kanji grows up to 30% larger.
            lift = gone * 0.3F;
        }
        final float s = spread * (1F + lift);

        final Kanji k = ofuda.kanji(frame);
        final float since = age - OfudaEntity.strikesAt(frame);
        if (since >= 0F && since < 6F) {
            // Short glow right after the strike.
            glow(gui, 0F, KANJI_Y, (reading ? 120F : 80F)
                    * (1F + since * 0.1F), k,
                    (1F - since / 6F) * (reading ? 1F : 0.7F));
        }
        final PoseStack pose = gui.pose();
        pose.pushPose();
        pose.translate(0F, KANJI_Y, 0F);
        pose.scale(s, s, 1F);
        gui.setColor(INK[0], INK[1], INK[2], fade);
        // kanji.png is a row of four 48×48 cells, picked by ordinal and drawn at 32×32.
        gui.blit(KANJI, -16, -16, 32, 32, 48F * k.ordinal(), 0, 48, 48,
                192, 48);
        // The drawn kanji gets an additive, pulsing copy in its own colour.
        if (reading && since >= 0F) {
            // The coloured copy ramps in over 2 ticks, then pulses between 0.4 and 0.9.
            final float wet = Mth.clamp(since / 2F, 0F, 1F)
                    * (0.65F + 0.25F * Mth.sin(age * 0.7F));
            // Additive blending makes the copy brighten the ink instead of covering it.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            gui.setColor(k.r(), k.g(), k.b(), wet * slip);
            gui.blit(KANJI, -16, -16, 32, 32, 48F * k.ordinal(), 0, 48, 48,
                    192, 48);
            RenderSystem.defaultBlendFunc();
        }
        pose.popPose();
    }

    /** A few ink dots on the slip, placed by the given seed. */
    private static void spatter(final GuiGraphics gui, final long seed,
            final float slip) {
        final RandomSource rand = RandomSource.create(seed);
        final int ink = alpha(0.85F * slip) | 0x1A1410;
        for (int dot = 0; dot < 6; dot++) {
            // x falls in [-14, 13], y in [-34, 21], and each dot is 1 or 2 pixels across.
            final int x = rand.nextInt(28) - 20 + 6;
            final int y = -34 + rand.nextInt(56);
            final int size = 1 + rand.nextInt(2);
            gui.fill(x, y, x + size, y + size, ink);
        }
    }

    /** Additive glow in the kanji's colour. */
    private static void glow(final GuiGraphics gui, final float x,
            final float y, final float size, final Kanji k,
            final float strength) {
        // Near-invisible glows are skipped along with their blend changes.
        if (strength <= 0.01F) {
            return;
        }
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        gui.setColor(k.r(), k.g(), k.b(), Math.min(1F, strength));
        softGlow(gui, x, y, size);
        RenderSystem.defaultBlendFunc();
    }

    /** Additive white glow at the origin. */
    private static void glowWhite(final GuiGraphics gui, final float size,
            final float strength) {
        if (strength <= 0.01F) {
            return;
        }
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        gui.setColor(1F, 1F, 1F, Math.min(1F, strength));
        softGlow(gui, 0F, 0F, size);
        RenderSystem.defaultBlendFunc();
    }

    /** Draws {@code soft_glow.png} centred at (x, y), {@code size} across. */
    private static void softGlow(final GuiGraphics gui, final float x,
            final float y, final float size) {
        final PoseStack pose = gui.pose();
        pose.pushPose();
        pose.translate(x, y, 0F);
        // The 64-unit quad is scaled so that it spans size.
        pose.scale(size / 64F, size / 64F, 1F);
        gui.blit(GLOW, -32, -32, 64, 64, 0, 0, 64, 64, 64, 64);
        pose.popPose();
    }

    private static int alpha(final float a) {
        // Truncates, so 0.5 becomes 127 (0x7F000000). The floor of 5 means a faded colour never
        // gets an alpha byte of zero.
        return Mth.clamp((int) (a * 255F), 5, 255) << 24;
    }

    @SubscribeEvent
    public static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event) {
        // Forget the ofuda on logout so an entity from the old world is not drawn.
        writing = null;
    }
}
