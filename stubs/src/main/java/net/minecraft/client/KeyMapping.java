// Stand-in for Minecraft's KeyMapping (Minecraft not available here); only what the mod calls.
// Stand-in only: mappings registered through RegisterKeyMappingsEvent (standInRegister) are the ones a key press reaches.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final String name, category;
    private final int key;
    private int clickCount;

    /**
     * The type is ignored and nothing is registered; vanilla adds every mapping to its table by
     * name.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name; this.key = key; this.category = category;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override public String toString() { return name + " (" + category + ", key " + key + ")"; }

    public void standInClick() { clickCount++; }

    public static void standInRegister(KeyMapping mapping) { if (!REGISTERED.contains(mapping)) REGISTERED.add(mapping); }
    /** Presses every registered mapping bound to the key; false when none is. */
    public static boolean standInPress(int keyCode) {
        boolean any = false;
        for (KeyMapping m : REGISTERED) if (m.key == keyCode) { m.standInClick(); any = true; }
        return any;
    }
    public static void standInReset() { for (KeyMapping m : REGISTERED) m.clickCount = 0; REGISTERED.clear(); }
}
