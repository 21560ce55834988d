/*
 * A Robolectric shadow that makes libGDX's AndroidGraphics always report GL ES 2.0 support, so the
 * game view starts without EGL.
 */
package com.sylanix.apps.ludoorg;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part under Robolectric, which has no EGL: the device is taken to support GL ES 2.0.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
