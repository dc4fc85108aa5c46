/*
 * Contract a service host implements so callers can start and stop it, protect a socket and reach
 * the Service.
 */
package com.obverio.lib.v2ray.interfaces;

import android.app.Service;

public interface V2rayServicesListener
{
    public void startService();
    public void stopService();
    public boolean onProtect(int socket);
    public Service getService();
}
