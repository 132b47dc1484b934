// Stand-in for Minecraft 1.20.1's FormattedCharSequence: a piece of laid-out text, kept as its plain string.
package net.minecraft.util;

public interface FormattedCharSequence {
    String standInText();

    static FormattedCharSequence of(String text) { return () -> text; }
}
