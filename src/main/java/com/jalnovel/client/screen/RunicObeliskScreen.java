/*
 * Shows the fusion choices offered by the amulet in each of three niches, lets the player pick one
 * per niche, and shows the level cost and a Begin button. Each frame, render first stores the
 * blocking reason in problem, then super.render draws the background and labels, which both read
 * it. Clicks send button ids to the server through the game mode: niche * 3 + choice index for a
 * pick, and 9 for Begin. The picks and the finished output come back only through the menu, so
 * this screen keeps no selection state of its own.
 */
package com.jalnovel.client.screen;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.AbilityOrigin;
import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.amulet.Fusion;
import com.jalnovel.amulet.FusionChoice;
import com.jalnovel.obelisk.ObeliskRite;
import com.jalnovel.obelisk.RunicObeliskMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Runic Obelisk screen: three niches, each with up to three fusion choice buttons and a
 * plaque naming the picked choice, plus a Begin button and the level cost of the fusion.
 */
public class RunicObeliskScreen extends AbstractContainerScreen<RunicObeliskMenu> {
    private static final ResourceLocation TEXTURE =
            JalnoVel.id("textures/gui/runic_obelisk.png");

    /** Selection-button rectangles and their sprites. Must match the texture. */
    private static final int[] CHOICE_X = {36, 52, 68};
    /**
     * Choice sprites sit side by side from CHOICE_U, one per state: 0 idle, 1 hovered, 2 picked, 3
     * unavailable, each CHOICE_SIZE wide; state 2 reads from u = 176 + 2 * 14 = 204.
     */
    private static final int CHOICE_SIZE = 14;
    private static final int CHOICE_U = 176;
    private static final int CHOICE_V = 0;

    /** The plaque naming the picked choice. */
    private static final int PLAQUE_X = 89;
    /**
     * Also bounds text in small(): 78 / 0.75 = 104 unscaled pixels, which scale back to at most 78
     * on screen.
     */
    private static final int PLAQUE_WIDTH = 78;

    /** The begin button and its cost row. */
    private static final int BEGIN_X = 12;
    private static final int BEGIN_Y = 101;
    private static final int BEGIN_W = 84;
    private static final int BEGIN_H = 18;
    private static final int BEGIN_U = 0;
    /**
     * Begin sprites sit side by side from BEGIN_U: idle, hovered, disabled; disabled is at u = 0 +
     * 2 * 84 = 168.
     */
    private static final int BEGIN_V = 224;
    private static final int COST_X = 101;
    private static final int COST_Y = 103;

    /**
     * Indexed by choice position, with one entry per CHOICE_X column.
     */
    private static final String[] NUMERALS = {"I", "II", "III"};

    /** Scale for plaque and cost text, so ability names fit. */
    private static final float SMALL = 0.75f;

    private static final int TITLE_COLOR = 0xE8C547;
    private static final int LABEL_COLOR = 0xB8AEE0;
    private static final int TEXT_COLOR = 0xEEE8FA;
    private static final int DIM_COLOR = 0x8A8496;
    private static final int SNEAK_COLOR = 0xD9B45A;
    private static final int PICKED_TEXT = 0x3A2A08;
    private static final int COST_OK = 0x80FF20;
    private static final int COST_SHORT = 0xFF5555;

    /** Why the Begin button cannot be pressed, or null when it can. Recomputed per frame. */
    @Nullable
    private Component problem;

    public RunicObeliskScreen(RunicObeliskMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 220;
        this.titleLabelY = 8;
        // 220 - 93 = 127, the label row above the player inventory.
        this.inventoryLabelY = imageHeight - 93;
    }

    /** The fusion choices offered by the amulet in one niche. */
    private List<FusionChoice> choices(int niche) {
        // Any stack that is not an AmuletItem, including an empty slot, yields an empty list, and
        // the niche is then drawn as empty.
        ItemStack amulet = menu.inputs().get(niche);
        return amulet.getItem() instanceof AmuletItem item
                ? item.fusionChoices(amulet) : List.of();
    }

    /** What stands between the player and the Begin button, as a translatable reason. */
    @Nullable
    private Component findProblem() {
        // The checks run in order and the first match wins: an invalid fusion, then an occupied
        // output, then too few levels, then a blocked sky.
        Fusion.Problem fusionProblem = Fusion.problem(menu.inputs(), menu.picks());
        if (fusionProblem != null) return Component.translatable(fusionProblem.key);
        if (!menu.output().isEmpty()) {
            // The output slot is occupied; the paragon must be taken first.
            return Component.translatable("gui.jalnovel.obelisk.take_paragon");
        }
        Player player = minecraft.player;
        int cost = Fusion.cost(menu.inputs(), menu.picks()).total();
        // Creative players (instabuild) skip the level check, as does a missing player.
        if (player != null && !player.getAbilities().instabuild && player.experienceLevel < cost) {
            return Component.translatable("gui.jalnovel.obelisk.levels", cost);
        }
        // With no client level the sky check is skipped rather than treated as blocked.
        if (minecraft.level != null
                && !ObeliskRite.skyClear(minecraft.level, menu.pos())) {
            return Component.translatable("gui.jalnovel.obelisk.blocked");
        }
        return null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Must run before super.render, because renderBg and renderLabels both read problem to
        // grey out the Begin button.
        problem = findProblem();
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        for (int niche = 0; niche < 3; niche++) {
            List<FusionChoice> choices = choices(niche);
            for (int i = 0; i < choices.size(); i++) {
                // The same rectangles renderBg draws the buttons in: the niche row plus one pixel,
                // CHOICE_SIZE square.
                if (isHovering(CHOICE_X[i], RunicObeliskMenu.NICHE_Y[niche] + 1, CHOICE_SIZE,
                              CHOICE_SIZE, mouseX, mouseY)) {
                    graphics.renderComponentTooltip(font, describe(choices.get(i)), mouseX, mouseY);
                }
            }
            // Hovering the plaque shows the picked choice in full.
            int chosen = menu.pick(niche);
            // A pick below zero or beyond the current list gets no plaque tooltip, matching
            // renderLabels, which draws no plaque text then.
            if (chosen >= 0 && chosen < choices.size()
                    && isHovering(PLAQUE_X - 2, RunicObeliskMenu.NICHE_Y[niche] - 1,
                                  PLAQUE_WIDTH + 2, 18, mouseX, mouseY)) {
                graphics.renderComponentTooltip(font, describe(choices.get(chosen)), mouseX, mouseY);
            }
        }
        // The box spans both cost lines: 46 by 18 pixels, starting two pixels up and left of
        // COST_X, COST_Y.
        if (isHovering(COST_X - 2, COST_Y - 2, 46, 18, mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, costLines(), mouseX, mouseY);
        }
        if (isHovering(BEGIN_X, BEGIN_Y, BEGIN_W, BEGIN_H, mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            if (problem != null) {
                lines.add(problem.copy().withStyle(ChatFormatting.RED));
            } else {
                lines.add(Component.translatable("gui.jalnovel.obelisk.begin_hint")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
                lines.add(Component.translatable("gui.jalnovel.obelisk.passives_hint")
                        .withStyle(ChatFormatting.GRAY));
                lines.add(Component.translatable("gui.jalnovel.obelisk.no_return")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
            graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    /** Tooltip lines breaking the fusion's level cost down into its parts. */
    private List<Component> costLines() {
        Fusion.Cost cost = Fusion.cost(menu.inputs(), menu.picks());
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.jalnovel.obelisk.levels_cost", cost.total())
                .withStyle(ChatFormatting.GREEN));
        // The base cost shown here is the fixed number 20, not a value read from the cost object.
        lines.add(Component.translatable("gui.jalnovel.obelisk.cost_base", 20)
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("gui.jalnovel.obelisk.cost_powers", cost.powers())
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("gui.jalnovel.obelisk.cost_chains", cost.chains())
                .withStyle(ChatFormatting.GRAY));
        // The paragon line appears only when it adds something.
        if (cost.paragons() > 0) {
            lines.add(Component.translatable("gui.jalnovel.obelisk.cost_paragons", cost.paragons())
                    .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    private static List<Component> describe(FusionChoice choice) {
        List<Component> lines = new ArrayList<>();
        // The main ability, then the sneak ability if the choice has one.
        ability(lines, Component.empty(), choice.ability());
        if (choice.sneak() != null) {
            ability(lines, Component.translatable("gui.jalnovel.obelisk.sneak"), choice.sneak());
        }
        return lines;
    }

    private static void ability(List<Component> lines, Component label, AbilityOrigin origin) {
        ActiveAbility active = origin.ability();
        lines.add(label.copy().withStyle(ChatFormatting.GOLD)
                .append(active.description().copy().withStyle(ChatFormatting.YELLOW)));
        // Converts ticks to whole seconds by integer division, so 30 ticks shows as 1 and 10 ticks
        // as 0.
        if (active.cooldownTicks() > 0) {
            lines.add(Component.translatable("tooltip.jalnovel.cooldown",
                    active.cooldownTicks() / 20).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        graphics.blit(TEXTURE, left, top, 0, 0, imageWidth, imageHeight);

        for (int niche = 0; niche < 3; niche++) {
            int count = choices(niche).size();
            int chosen = menu.pick(niche);
            for (int i = 0; i < CHOICE_X.length; i++) {
                int x = CHOICE_X[i];
                int y = RunicObeliskMenu.NICHE_Y[niche] + 1;
                // Unavailable beats picked, and picked beats hovered. With two choices and pick 1,
                // column 2 is state 3, column 1 is state 2, and column 0 is 1 or 0 depending on
                // the mouse.
                int state = i >= count ? 3 : i == chosen ? 2
                        : isHovering(x, y, CHOICE_SIZE, CHOICE_SIZE, mouseX, mouseY) ? 1 : 0;
                graphics.blit(TEXTURE, left + x, top + y, CHOICE_U + state * CHOICE_SIZE, CHOICE_V,
                        CHOICE_SIZE, CHOICE_SIZE);
            }
        }

        // Begin button sprite: disabled, hovered or idle. A finished paragon gets a pulsing frame.
        int begin = problem != null ? 2 : isHovering(BEGIN_X, BEGIN_Y, BEGIN_W, BEGIN_H,
                mouseX, mouseY) ? 1 : 0;
        // A present problem always shows the disabled sprite, even under the mouse.
        graphics.blit(TEXTURE, left + BEGIN_X, top + BEGIN_Y,
                BEGIN_U + begin * BEGIN_W, BEGIN_V, BEGIN_W, BEGIN_H);
        if (!menu.output().isEmpty()) {
            // Alpha swings between 10 and 130 on a sine with a period of about 1.4 seconds, and it
            // is shifted into the top byte of a fixed colour.
            int pulse = (int) (70 + 60 * Math.sin(System.currentTimeMillis() / 220.0));
            graphics.renderOutline(left + 151 - 5,
                    top + 104 - 5, 26, 26, (pulse << 24) | 0xC79BFF);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, TITLE_COLOR, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                LABEL_COLOR, false);
        for (int niche = 0; niche < 3; niche++) {
            List<FusionChoice> choices = choices(niche);
            int chosen = menu.pick(niche);
            int rowY = RunicObeliskMenu.NICHE_Y[niche];
            for (int i = 0; i < CHOICE_X.length; i++) {
                // Text colours follow the same precedence as the sprite states in renderBg.
                int color = i >= choices.size() ? DIM_COLOR
                        : i == chosen ? PICKED_TEXT : TEXT_COLOR;
                // Centres each numeral in its button: for a numeral 5 pixels wide, (14 - 5 + 1) /
                // 2 = 5.
                graphics.drawString(font, NUMERALS[i],
                        CHOICE_X[i] + (CHOICE_SIZE - font.width(NUMERALS[i]) + 1) / 2, rowY + 4,
                        color, false);
            }
            if (choices.isEmpty()) {
                small(graphics, Component.translatable("gui.jalnovel.obelisk.empty_niche"),
                        PLAQUE_X, rowY + 5, DIM_COLOR);
            } else if (chosen >= 0 && chosen < choices.size()) {
                FusionChoice picked = choices.get(chosen);
                small(graphics, FusionChoice.name(picked.ability().ability()),
                        PLAQUE_X, rowY + 2, TEXT_COLOR);
                // Second line: the sneak ability, or else the amulet's name.
                Component caption = picked.sneak() != null
                        ? Component.translatable("gui.jalnovel.obelisk.sneak")
                                .append(FusionChoice.name(picked.sneak().ability()))
                        : menu.inputs().get(niche).getHoverName();
                // Sneak captions use the warm colour, and amulet names are dimmed.
                small(graphics, caption, PLAQUE_X, rowY + 9,
                        picked.sneak() != null ? SNEAK_COLOR : DIM_COLOR);
            }
        }

        Component begin = Component.translatable("gui.jalnovel.obelisk.begin");
        // Centred across the 84-pixel button, five pixels down, and dimmed whenever findProblem
        // reported a reason.
        graphics.drawString(font, begin, BEGIN_X + (BEGIN_W - font.width(begin)) / 2, BEGIN_Y + 5,
                problem != null ? DIM_COLOR : TEXT_COLOR, true);

        Player player = minecraft.player;
        int cost = Fusion.cost(menu.inputs(), menu.picks()).total();
        // Same rule as the level check in findProblem: creative or a missing player counts as
        // affordable.
        boolean affordable = player == null || player.getAbilities().instabuild
                || player.experienceLevel >= cost;
        small(graphics, Component.translatable("gui.jalnovel.obelisk.cost"),
                COST_X, COST_Y, LABEL_COLOR);
        small(graphics, Component.translatable("gui.jalnovel.obelisk.levels_cost", cost),
                COST_X, COST_Y + 8, affordable ? COST_OK : COST_SHORT);
    }

    /** Draw text at the small scale, from the top-left, truncating rather than overflowing. */
    private void small(GuiGraphics graphics, Component text, int x, int y, int color) {
        // Widths are measured before scaling, so the limit is the plaque width divided by the
        // scale.
        int maxWidth = (int) (PLAQUE_WIDTH / SMALL);
        // Too-long text is split to leave room for the ellipsis, only its first line is kept, and
        // "..." is appended after it.
        FormattedCharSequence sequence = font.width(text) > maxWidth
                ? FormattedCharSequence.composite(
                        font.split(text, maxWidth - font.width("...")).get(0),
                        Component.literal("...").getVisualOrderText())
                : text.getVisualOrderText();
        // Push and pop keep the translate and scale from leaking into later draws.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(SMALL, SMALL, 1);
        graphics.drawString(font, sequence, 0, 0, color, false);
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button picks or begins, and other buttons fall through to the container's
        // normal handling.
        if (button == 0) {
            for (int niche = 0; niche < 3; niche++) {
                int count = choices(niche).size();
                for (int i = 0; i < count; i++) {
                    if (isHovering(CHOICE_X[i], RunicObeliskMenu.NICHE_Y[niche] + 1, CHOICE_SIZE,
                                  CHOICE_SIZE, mouseX, mouseY)) {
                        // Niche 2, choice 1 sends 2 * 3 + 1 = 7, so choice ids stay within 0 to 8
                        // and never collide with 9.
                        return press(niche * 3 + i);
                    }
                }
            }
            // Uses problem as computed in the last render, so a disabled Begin button ignores
            // clicks.
            if (problem == null
                    && isHovering(BEGIN_X, BEGIN_Y, BEGIN_W, BEGIN_H, mouseX, mouseY)) {
                // Button id 9 begins the fusion.
                return press(9);
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean press(int id) {
        // Without a game mode nothing is sent, and the click is reported as unhandled.
        if (minecraft.gameMode == null) return false;
        minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        // The server-side menu decides what the id does, and this screen sees the result only
        // through the menu.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        return true;
    }
}
