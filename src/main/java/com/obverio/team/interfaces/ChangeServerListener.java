package com.obverio.team.interfaces;

/**
 * Called after the user picks another server in the servers list.
 */
public interface ChangeServerListener {
    void onChangedServer();
}
