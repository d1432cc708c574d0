package com.brivarel.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric is the phone here. These pass-through shadows replace Robolectric's fakes of the tab
 * classes, so that the framework's own TabHost starts each tab's activity for real
 * (see ANDROID-HOST.md); they are listed in robolectric.properties.
 */
public class HostShadows {
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	/** SDK 35's check needs a system context that Robolectric lacks; no activity here is a sandbox's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
