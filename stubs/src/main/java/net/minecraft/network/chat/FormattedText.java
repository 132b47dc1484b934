// Stand-in for Minecraft 1.20.1's FormattedText (host not available here): plain text only.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
