/*
 * Logs in over UDP and over SMS against the ControllerStub, then checks that refresh and save
 * still reach it. It also checks that the contact button fills an SMS entry from the phone's
 * contacts. SMS replies come through the SmsInbox provider wired to the stub, and sent messages go
 * through the SmsManagerShadow set in @Config. pastSmsWindow separates the SMS steps so that one
 * reply is not read together with the next.
 */
package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;

import com.brivarel.Link;
import com.brivarel.StandInTest;
import com.brivarel.R;
import com.brivarel.define.defineCode;
import com.brivarel.host.PhoneContacts;
import com.brivarel.host.SmsInbox;
import com.brivarel.host.SmsManagerShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStub;

/** Connect, refresh and save over UDP and over SMS; the contact picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsManagerShadow.class)
public class UdpSmsTest extends StandInTest {

	@Override
	protected ControllerStub newStub() {
		// c_sock sends to the controller's fixed UDP port
		return new ControllerStub(0, 19274, "Intro:3", "Show:5");
	}

	@Test
	public void udpConnectThenAutoRefreshAndAutoSave() {
		main = Link.startMain();
		LoginActivity login = Link.openLogin(main);
		login.findViewById(R.id.udp_login).performClick();
		Link.doubleTap(login, 0);
		Link.waitFor("login", 20, login::isFinishing);
		assertEquals(stub.status(), defineCode.CMD_RESPONSE);
		assertEquals("255.255.255.255:4b4a", defineCode.CUR_PROJ_ID);

		stub.answer("PL.10.MRKJ.");	// stopped at the controller
		// No refresh is clicked: the automatic refresh alone must carry the stopped state, 3 at
		// status index 3, into the app.
		Link.waitFor("refresh", 20, () -> defineCode.CMD_RESPONSE.charAt(3) == '3');
		main.mMode.performClick();	// single play, saved by the auto save
		// Index 19 holds the play mode, 1 for single, both in the stub's status and in the app's
		// copy of it.
		Link.waitFor("save", 20, () -> stub.status().charAt(19) == '1' && defineCode.CMD_RESPONSE.charAt(19) == '1');
	}

	@Test
	public void smsConnectRefreshReconnectAndSave() {
		// The provider is registered under the sms authority and told which stub answers the
		// messages.
		SmsInbox inbox = Robolectric.setupContentProvider(SmsInbox.class, "sms");
		inbox.controller = stub;
		main = Link.startMain();
		LoginActivity login = Link.openLogin(main);
		login.findViewById(R.id.msg_login).performClick();
		// Entry 1, with a ten-digit number, is turned away with error_msg.
		Link.editEntry(login, 1, "short", "Depot", "1380013800");
		Link.doubleTap(login, 1);
		Link.idle();
		assertEquals(login.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());

		// Entry 0, with an eleven-digit number, logs in, and SOCKET_CONTROL_FLAG is 1 afterwards.
		Link.editEntry(login, 0, "stand-in", "Depot", "13800138000");
		Link.doubleTap(login, 0);
		Link.waitFor("login", 20, login::isFinishing);
		assertEquals(stub.status(), defineCode.CMD_RESPONSE);
		assertEquals(1, defineCode.SOCKET_CONTROL_FLAG);

		stub.answer("PL.10.MRKJ.");	// stopped at the controller
		// Each SMS step first waits out the previous reply's window, so replies are not merged.
		pastSmsWindow();
		main.mRefresh.performClick();
		Link.waitFor("refresh", 20, () -> defineCode.CMD_RESPONSE.charAt(3) == '3');
		pastSmsWindow();
		login = Link.openLogin(main);	// logging in again: the refresh's flag must not end its wait
		login.findViewById(R.id.msg_login).performClick();
		Link.doubleTap(login, 0);
		Link.waitFor("login again", 20, login::isFinishing);
		pastSmsWindow();
		main.mMode.performClick();
		main.mSave.performClick();
		Link.waitFor("save", 20, () -> stub.status().charAt(19) == '1' && defineCode.CMD_RESPONSE.charAt(19) == '1');
		pastSmsWindow();
		assertEquals(4, main.my_socket.save("ZB.1.01.02.MRKJ.", 10));	// a confirmed group: its timer may follow
	}

	@Test
	public void contactButtonFillsNameAndNumber() {
		// The contacts provider is registered under the real contacts authority, so the picker's
		// query reaches it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		main = Link.startMain();
		LoginActivity login = Link.openLogin(main);
		ContentResolver cr = login.getContentResolver();
		ContentValues v = new ContentValues();
		v.put(Contacts.DISPLAY_NAME, "Depot");
		Uri contact = cr.insert(Contacts.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Phone.CONTACT_ID, ContentUris.parseId(contact));
		// The stored number has a country code and spaces; the dialog must show 13800138000
		// without them.
		v.put(Phone.NUMBER, "+86 138 0013 8000");
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Phone.CONTENT_URI, v);

		login.findViewById(R.id.msg_login).performClick();
		// A long press on the first entry opens its edit dialog, whose name button starts the
		// contact picker.
		Link.cell(login, 0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.name_but_landing).performClick();
		IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
		// Returning the contact's URI as the pick result is what makes the dialog read the name
		// and the number.
		shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("Depot", ((EditText) dialog.findViewById(R.id.login_edit_name)).getText().toString());
		assertEquals("13800138000", ((EditText) dialog.findViewById(R.id.login_tell_num)).getText().toString());
	}

	/** The app takes every SMS of the last 5 s as one reply: let the last reply leave that window. */
	private static void pastSmsWindow() {
		// 5100 ms is the 5 s window plus 100 ms, so the last reply is surely older than the
		// window.
		long end = System.currentTimeMillis() + 5100;
		Link.waitFor("the SMS window", 10, () -> System.currentTimeMillis() > end);
	}
}
