// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent: plain, for running JalnoVel here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents; this.siblings = siblings; this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY); }

    @Override public ComponentContents getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }
    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    FormattedCharSequence visualOrderUnder(Style parent) {
        Style merged = style.applyTo(parent);
        List<FormattedCharSequence> parts = new ArrayList<>();
        parts.add(FormattedCharSequence.forward(contents.resolve(), merged));
        for (Component c : siblings) parts.add(c instanceof MutableComponent m ? m.visualOrderUnder(merged) : c.getVisualOrderText());
        return FormattedCharSequence.composite(parts.toArray(FormattedCharSequence[]::new));
    }

    /**
     * Rebuilt on every call, in logical order; Minecraft caches it per language and orders it via
     * Language.getVisualOrder.
     */
    @Override public FormattedCharSequence getVisualOrderText() { return visualOrderUnder(Style.EMPTY); }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && contents.equals(m.contents) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }
    /**
     * Plain text here; Minecraft's toString describes contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
