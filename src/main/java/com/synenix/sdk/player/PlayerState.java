/*
 * The states a player reports: stopped, playing, paused or unknown.
 */
package com.synenix.sdk.player;

public enum PlayerState {
    PLAYSTATE_STOPPED,
    PLAYSTATE_PLAYING,
    PLAYSTATE_PAUSED,
    PLAYSTATE_UNKOWN
}
