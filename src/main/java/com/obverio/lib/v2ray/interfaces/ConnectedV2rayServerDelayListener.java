/*
 * Callback that passes one string result, the connected server's delay, to a listener.
 */
package com.obverio.lib.v2ray.interfaces;

public interface  ConnectedV2rayServerDelayListener
{
    public void onResultReady(String ConnectedServerDelay);
}
