package com.brivarel.host;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Robolectric is the phone here. Its SmsManager shadow records what is sent but leaves
 * divideMessage to the framework, which throws "Sms is not supported" with no SMS service: this
 * divides as a phone does for plain text, one part up to 160 characters, else parts of 153.
 */
@Implements(SmsManager.class)
public class SmsManagerShadow extends ShadowSmsManager {
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		int size = text.length() <= 160 ? 160 : 153;
		ArrayList<String> parts = new ArrayList<String>();
		for (int i = 0; i < text.length(); i += size)
			parts.add(text.substring(i, Math.min(i + size, text.length())));
		return parts;
	}
}
