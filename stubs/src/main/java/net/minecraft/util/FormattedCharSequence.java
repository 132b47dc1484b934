// Stand-in for Minecraft 1.20.1's FormattedCharSequence: a piece of laid-out text, kept as its plain string.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Stand-in: the plain text of this piece. */
    String standInText();

    /** Stand-in: a piece holding the given text. */
    static FormattedCharSequence of(String text) { return () -> text; }
}
