// Stand-in for DragonMineZ's DMZPlayerModel (the player model of a race; DMZ not available here); only what the mod calls.
package com.dragonminez.client.model;

public class DMZPlayerModel {
    public DMZPlayerModel(String race, String variant) {}
}
