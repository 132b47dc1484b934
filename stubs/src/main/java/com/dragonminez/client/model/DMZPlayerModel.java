// Stand-in for DragonMineZ's DMZPlayerModel (the player model of a race; DMZ not available here); only what the mod calls.
package com.dragonminez.client.model;

public class DMZPlayerModel {
    private final String race, variant;

    public DMZPlayerModel(String race, String variant) { this.race = race; this.variant = variant; }

    @Override public String toString() { return race + (variant.isEmpty() ? "" : "/" + variant); }
}
