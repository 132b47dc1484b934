// Stand-in for DragonMineZ's HairManager (hair presets; DMZ not available here); only what the mod calls.
package com.dragonminez.common.hair;

public final class HairManager {
    public static int getPresetCount() { return 8; }
}
