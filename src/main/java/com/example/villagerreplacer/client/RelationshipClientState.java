/*
 * Holds relationship values per entity id in a static concurrent map. set replaces an entry whole,
 * and get returns 0 hearts, NEUTRAL and romance allowed for unknown ids without storing them.
 */
package com.example.villagerreplacer.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RelationshipClientState {
   private static final Map<Integer, State> VALUES = new ConcurrentHashMap<>();

   private RelationshipClientState() {
   }

   public static void set(int id, int hearts, String status, boolean allowed) {
      VALUES.put(id, new State(hearts, status, allowed));
   }

   public static State get(int id) {
      return VALUES.getOrDefault(id, new State(0, "NEUTRAL", true));
   }

   public record State(int hearts, String status, boolean romanceAllowed) {
   }
}
