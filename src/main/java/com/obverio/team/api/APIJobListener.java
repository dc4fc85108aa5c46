/*
 * Single no-argument callback that signals a finished job.
 */
package com.obverio.team.api;

public interface APIJobListener {
    void OnJobDone();
}
