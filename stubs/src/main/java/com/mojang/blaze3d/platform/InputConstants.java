// Stand-in for Mojang's InputConstants (key input types; Minecraft not available here); only what the mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /**
     * Only KEYSYM here; vanilla's Type also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
