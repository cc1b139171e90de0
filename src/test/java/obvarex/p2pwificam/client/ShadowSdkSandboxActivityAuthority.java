/*
 * Robolectric routes isSdkSandboxActivityIntent to this class instead of the hidden platform
 * class. Every context and intent gets false, so no intent is ever treated as a sandbox activity.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's part that Robolectric lacks at SDK 35: LocalActivityManager asks whether a tab's intent
 * is an SDK-sandbox activity, and no intent of this app is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
