package com.obverio.team.interfaces;

/**
 * Called when the connection time limit has been raised, so the caller can restart its timer.
 */
public interface SetTimerListener {
    void setTimer();
}
