// Stand-in for Forge 1.20.1's NetworkDirection (host not available here).
package net.minecraftforge.network;

/**
 * Forge also has LOGIN_TO_SERVER and LOGIN_TO_CLIENT; only the play directions exist here.
 */
public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
