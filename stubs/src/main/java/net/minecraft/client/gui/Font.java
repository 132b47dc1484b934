// Stand-in for Minecraft's Font (Minecraft not available here); only what the mod calls. Every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;

    /**
     * Every character counts as 6 pixels; vanilla measures each glyph, so widths and wrap points
     * differ.
     */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }

    /** Wraps at spaces so each line fits maxWidth (a longer word is cut). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        int max = Math.max(1, maxWidth / 6);
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (line.length() > 0) { out.add(FormattedCharSequence.of(line.toString())); line.setLength(0); }
                    out.add(FormattedCharSequence.of(word.substring(0, max)));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) { out.add(FormattedCharSequence.of(line.toString())); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(FormattedCharSequence.of(line.toString()));
        }
        return out;
    }
}
