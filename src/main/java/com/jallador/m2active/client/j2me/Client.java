/*
 * Runs the application as a MIDP MIDlet. The first startApp installs the J2ME platform services
 * and starts the event loop, and every startApp shows the platform screen. destroyApp shuts the
 * event loop down. requestPlatformUrl passes a URL to the device through the static instance and
 * exits the MIDlet when the device requires it.
 */
package com.jallador.m2active.client.j2me;

import com.jallador.m2active.client.j2me.hal.J2MEPlatform;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.DisplayPlatform;
import unnamed.EventLoop;
import unnamed.PlatformServices;

public class Client extends MIDlet
{

    /**
     * Set by the constructor, so requestPlatformUrl works only after the MIDlet has been
     * constructed.
     */
    private static Client midlet;
	
	private boolean started = false;

    public Client()
    {
        midlet = this;
    }

    protected void destroyApp(boolean unconditional)
    {
		EventLoop.shutdown();
    }

    protected void pauseApp()
    {

    }

    protected void startApp()
    {
		// startApp runs again after each resume from pause, so this flag makes the platform setup
		// happen only once.
		if(!started)
		{
			PlatformServices.classPrefix = "com.jallador.m2active.client.j2me.hal.";
			PlatformServices.setPlatform(new J2MEPlatform());
			EventLoop.initialize();
			EventLoop.start();
			started = true;	
		}
		DisplayPlatform platformDisplay = PlatformServices.getInstance().getScreen();
		Display.getDisplay(this).setCurrent((Displayable)platformDisplay);
    }

    public static boolean requestPlatformUrl(String url)
    {
		try
		{
			boolean result;
			// True means the device must close the MIDlet before it can handle the request, so it
			// is shut down here. False leaves it running.
			if(result = midlet.platformRequest(url))
			{
				try
				{
					midlet.destroyApp(true);
				}
				catch (Exception e)
				{
					// ignore
				}
				midlet.notifyDestroyed();
			}
			return result;
		}
		catch (ConnectionNotFoundException cnfe)
		{
			return false;
		}
    }
	
		
}
