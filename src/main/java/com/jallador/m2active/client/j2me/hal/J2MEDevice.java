/*
 * Implements Device for J2ME, giving the current time in whole seconds and handing URLs to
 * Client.requestPlatformUrl.
 */
package com.jallador.m2active.client.j2me.hal;

import com.jallador.m2active.client.j2me.Client;

import unnamed.Device;

public class J2MEDevice implements Device
{
    public J2MEDevice()
    {
    }

    public String getUniqueID()
    {
        return "";
    }

    public int getUnixTimestamp()
    {
        // Integer division drops leftover milliseconds, so 1500 ms becomes 1.
        return (int) (System.currentTimeMillis()/1000);
    }
	
    public boolean openUrl(String url)
	{
		return Client.requestPlatformUrl(url);
	}

}
