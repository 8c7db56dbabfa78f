package com.eldanex.commerce.sdk.event;

/**
 * A player status change (PlayerConstants event code) for the mic at index, posted by
 * sdk.logic.PlayerManager.
 */
public class PlayerEvent {
    public int event;
    public int index;

    @Override
    public String toString() {
        return "PlayerEvent{event=" + event + ", index=" + index + "}";
    }
}
