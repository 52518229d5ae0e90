// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font: plain glyph widths (6 px, narrow ones less) and word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /**
     * Widths come from this fixed table, not from the loaded font's glyphs as in Minecraft, and
     * bold text gets no extra pixel.
     */
    public static int charWidth(int cp) {
        return switch (cp) {
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'f', 'k', '<', '>', '{', '}', '(', ')', '"', '*' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }
    public int width(String text) { return text.codePoints().map(Font::charWidth).sum(); }
    public int width(Component text) { return width(text.getString()); }

    /** Wraps at spaces so each line fits maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (width(next) <= maxWidth || line.length() == 0 && width(word) <= maxWidth) { line.setLength(0); line.append(next); continue; }
                if (line.length() > 0) lines.add(Component.literal(line.toString()).getVisualOrderText());
                line.setLength(0);
                while (width(word) > maxWidth && word.length() > 1) {
                    int cut = word.length() - 1;
                    while (cut > 1 && width(word.substring(0, cut)) > maxWidth) cut--;
                    lines.add(Component.literal(word.substring(0, cut)).getVisualOrderText());
                    word = word.substring(cut);
                }
                line.append(word);
            }
            // Each line is rebuilt as a plain literal, so styles are dropped, while Minecraft's
            // split keeps them.
            lines.add(Component.literal(line.toString()).getVisualOrderText());
        }
        return lines;
    }
}
