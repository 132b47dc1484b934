// Stand-in for Forge 1.20.1's RegisterKeyMappingsEvent (host not available here).
package net.minecraftforge.client.event;

import java.util.*;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** Stand-in only: the mappings registered, in order. */
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
        KeyMapping.standInRegister(mapping);
    }
}
