package com.jallador.m2active.client.j2me.hal;

import java.io.InputStream;

import unnamed.Platform;

/**
 * The J2ME platform: resources come from the MIDlet jar.
 */
public class J2MEPlatform implements Platform {

	public InputStream openResource(String path) {
		return getClass().getResourceAsStream(path);
	}
}
