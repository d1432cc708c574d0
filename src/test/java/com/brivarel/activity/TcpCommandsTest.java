/*
 * Runs MainActivity against the ControllerStub over TCP and drives its buttons, tabs and dialogs.
 * It then checks the exact command strings the stub logged, or the toast shown when input is
 * refused or there is no link. Commands leave the app asynchronously, so each check of the stub's
 * log goes through Link.waitFor. Some tests call check_passwd and get_TS_cmd directly, with no
 * link. The helpers at the end lay out the item grid, set spinners, send one touch and read
 * toasts.
 */
package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivarel.Link;
import com.brivarel.StandInTest;
import com.brivarel.R;
import com.brivarel.unit.Waitmsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStub;

/** Commands from MainActivity, and the harmless mistakes, against the controller stand-in over TCP. */
@RunWith(RobolectricTestRunner.class)
public class TcpCommandsTest extends StandInTest {
	// passes check_passwd: blocks 123456 with offsets 0, 1, 2, digits 18-19 with offset 3, 20-23 unread
	private static final String GOOD_CODE = "123456" + "234567" + "345678" + "45" + "9999" + "0123";

	@Test
	public void getItemNamesPutsEachFilesNameOnItsItems() {
		main = Link.connectTcp(stub);
		main.titleBtn.performClick();
		((ListView) main.titlePopup.getContentView().findViewById(R.id.title_list)).performItemClick(null, 5, 5);
		// The grid fills in as each name reply arrives; the eighth cell is the last, so once it
		// reads Show all eight are set.
		Link.waitFor("item names", 20, () -> "Show".equals(cellText(7)));
		// The grid shows three Intro cells, then five Show cells, fetched with one CN request for
		// file 001 and one for 002, and none for 003.
		for (int i = 0; i < 8; i++)
			assertEquals(i < 3 ? "Intro" : "Show", cellText(i));
		assertTrue(stub.commands().contains("CN.001.MRKJ.") && stub.commands().contains("CN.002.MRKJ."));
		assertFalse(stub.commands().contains("CN.003.MRKJ."));
		// Asking for the names also starts the Waitmsg screen for a result, with request code
		// 1005.
		IntentForResult wait = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(Waitmsg.class.getName(), wait.intent.getComponent().getClassName());
		assertEquals(1005, wait.requestCode);
	}

	@Test
	public void colourTestSendsThePickedColourInTheChosenOrderAndWhiteMode() {
		main = Link.connectTcp(stub);
		main.group.check(R.id.radio_button2);
		Activity tab = main.getCurrentActivity();
		// For the colour touched below (red 128, green 255, blue 0), W = 38.4 + 149.43 + 0 =
		// 187.83, sent as 187; with order GBWR the fields become G 255, B 000, W 187, R 128.
		select(tab, R.id.virtual_white, 2);	// high light: W = 0.3 R + 0.586 G + 0.114 B
		select(tab, R.id.rgb_order, 13);	// GBWR
		View wheel = tab.findViewById(R.id.dialog_colorPickerView);
		assertTrue(wheel.getWidth() > 0);
		// straight below the centre: half-way from yellow to green
		touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) * 0.3f);
		// Two clicks step the mode from loop to single to colour test; saving then sends the TW
		// command, and status index 3 reads 5.
		main.mMode.performClick();
		main.mMode.performClick();
		main.mSave.performClick();
		Link.waitFor("TW command", 20, () -> stub.commands().contains("TW.255000187128.MRKJ."));
		assertEquals('5', stub.status().charAt(3));
	}

	@Test
	public void colourTabDialogsSendTheirCommands() {
		main = Link.connectTcp(stub);
		main.group.check(R.id.radio_button2);
		Activity tab = main.getCurrentActivity();

		tab.findViewById(R.id.color_shake).performClick();	// channel count
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(null, 1, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		tab.findViewById(R.id.dmx).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.dialog_dmxType)).setSelection(1);
		((Spinner) d.findViewById(R.id.dialog_dmxChannel)).setSelection(9);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		tab.findViewById(R.id.line).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		// The add button sends PD.1; the typed address and brightness send PD.30012080 with no
		// further click.
		d.findViewById(R.id.dialog_btn_add).performClick();
		((EditText) d.findViewById(R.id.entry_dot_addr)).setText("12");
		((SeekBar) d.findViewById(R.id.dot_bright_seekbarLight)).setProgress(80);

		tab.findViewById(R.id.test_ani).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.dialog_inner_animation)).setSelection(3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		for (String cmd : new String[] { "CH.2.MRKJ.", "DA.0110.MRKJ.", "PD.1.MRKJ.", "PD.30012080.MRKJ.", "DH.05.MRKJ." })
			Link.waitFor(cmd, 20, () -> stub.commands().contains(cmd));
	}

	@Test
	public void lockCodeIsCheckedThenSent() {
		main = Link.connectTcp(stub);
		main.group.check(R.id.radio_button3);
		EditText code = (EditText) main.getCurrentActivity().findViewById(R.id.lockPasswd);
		code.setText("1234567");
		main.mSave.performClick();
		assertEquals(main.getString(R.string.passwd_len_error), ShadowToast.getTextOfLatestToast());
		// Changing the third block's last digit breaks its offset rule: 8 - 2 = 6, but 9 - 2 = 7,
		// so the app shows passwd_error.
		code.setText(GOOD_CODE.replace("345678", "345679"));
		main.mSave.performClick();
		assertEquals(main.getString(R.string.passwd_error), ShadowToast.getTextOfLatestToast());
		code.setText(GOOD_CODE);
		main.mSave.performClick();
		// The full 28-digit code is sent unchanged as LK.<code>.MRKJ., and the controller status
		// then has 6 at index 3.
		Link.waitFor("LK command", 20, () -> stub.commands().contains("LK." + GOOD_CODE + ".MRKJ."));
		assertEquals('6', stub.status().charAt(3));
	}

	@Test
	public void harmlessMistakesGiveTheirMessages() {
		main = Link.startMain();
		String noConnect = main.getString(R.string.no_connect);
		main.mSave.performClick();
		assertEquals(noConnect, lastToast());
		main.mRefresh.performClick();
		assertEquals(noConnect, lastToast());
		main.group.check(R.id.radio_button2);
		main.getCurrentActivity().findViewById(R.id.dmx).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(noConnect, lastToast());

		LoginActivity login = Link.openLogin(main);
		// The entry with an empty port ends in the error_msg toast instead of a login.
		Link.editEntry(login, 0, "no port", "127.0.0.1", "");
		Link.doubleTap(login, 0);
		Link.idle();
		assertEquals(main.getString(R.string.error_msg), lastToast());
	}

	/** After a minute without traffic, refresh, save and the name requests each open the link again, then send. */
	@Test
	public void refreshSaveAndNamesReconnectAfterAMinuteIdle() {
		main = Link.connectTcp(stub);
		// With automatic refresh and save off, only the clicks below talk to the controller, so
		// each toast belongs to its own click.
		main.autoRefresh = false;	// the user's own calls only
		main.autoSave = false;
		// An oldtime of 0 makes the last traffic look older than a minute, which forces the link
		// to reopen before each send.
		main.my_socket.oldtime = 0;
		main.mRefresh.performClick();
		assertEquals(main.getString(R.string.refresh_success), outcome(R.string.refresh_success, R.string.refresh_fail));
		main.my_socket.oldtime = 0;
		main.mMode.performClick();	// single play
		main.mSave.performClick();
		assertEquals(main.getString(R.string.aplay_success), outcome(R.string.aplay_success, R.string.aplay_fail));
		main.my_socket.oldtime = 0;
		main.titleBtn.performClick();
		((ListView) main.titlePopup.getContentView().findViewById(R.id.title_list)).performItemClick(null, 5, 5);
		Link.waitFor("item names", 20, () -> "Show".equals(cellText(7)));
	}

	@Test
	public void lockCodeRuleRemovesEachBlocksOffset() {
		main = Link.startMain();
		// offsets 0, 7, 9, 5 wrap past 9; digits 20-23 are not read
		assertTrue(main.check_passwd("123456" + "890123" + "012345" + "67" + "0000" + "0795"));
		// A changed last digit in the second block gives 8 - 1 = 7 instead of 6.
		assertFalse(main.check_passwd(GOOD_CODE.replace("234567", "234568")));
		// Digit 19 moves from 5 to 6, so the two-digit block reduces to 13 instead of 12.
		assertFalse(main.check_passwd(GOOD_CODE.replace("4599", "4699")));
	}

	@Test
	public void colourCommandFollowsTheOrderLabelsAndWhiteModes() {
		main = Link.startMain();
		main.group.check(R.id.radio_button2);
		Activity tab = main.getCurrentActivity();
		View wheel = tab.findViewById(R.id.dialog_colorPickerView);
		touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);	// the centre opens the RGB dialog
		AlertDialog rgb = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rgb.findViewById(R.id.dialog_edit_r)).setText("200");
		((EditText) rgb.findViewById(R.id.dialog_edit_g)).setText("150");
		((EditText) rgb.findViewById(R.id.dialog_edit_b)).setText("100");
		rgb.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();

		Spinner order = (Spinner) tab.findViewById(R.id.rgb_order);
		for (int white : new int[] { 0, 2 }) {	// RGB alone; RGBW with W = 0.3 R + 0.586 G + 0.114 B
			select(tab, R.id.virtual_white, white);
			for (int i = 0; i < order.getCount(); i++) {
				select(tab, R.id.rgb_order, i);
				// Each letter of the label becomes its channel's value, and W becomes 159, since
				// 0.3·200 + 0.586·150 + 0.114·100 = 159.3; mode 0 sends the digits under TS and
				// mode 2 under TW.
				String label = order.getItemAtPosition(i).toString(), digits = "";
				for (char c : label.toCharArray())
					digits += c == 'R' ? "200" : c == 'G' ? "150" : c == 'B' ? "100" : "159";
				assertEquals(label, (white == 0 ? "TS." : "TW.") + digits + ".MRKJ.", main.get_TS_cmd());
			}
		}
		// save power: white taken out; basic: white added; white animation: the mean alone; light: custom white
		String[] rgbw = { null, "100050000100", null, "200150100100", "000000000150", "000000000077" };
		for (int white : new int[] { 1, 3, 4, 5 }) {
			select(tab, R.id.virtual_white, white);
			if (white == 5)
				((EditText) tab.findViewById(R.id.custom_white)).setText("77");
			assertEquals("white mode " + white, "TW." + rgbw[white] + ".MRKJ.", main.get_TS_cmd());
		}
	}

	private String cellText(int i) {
		// GridView creates no child views until it is measured and laid out, so this forces a 480
		// by 2000 layout before reading; a cell not yet created gives null.
		GridView grid = (GridView) main.getCurrentActivity().findViewById(R.id.gridview);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		View cell = grid.getChildAt(i);
		return cell == null ? null : ((TextView) cell.findViewById(R.id.itemText)).getText().toString();
	}

	/**
	 * Idling lets the spinner's selection listener run, so the app's state is up to date before
	 * the next read.
	 */
	private static void select(Activity tab, int spinnerId, int position) {
		((Spinner) tab.findViewById(spinnerId)).setSelection(position);
		Link.idle();
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Waits for the toast of a call's success or of its failure, and gives it. */
	private String outcome(int success, int failure) {
		ShadowToast.reset();
		Link.waitFor("the call's toast", 20, () -> ShadowToast.showedToast(main.getString(success))
				|| ShadowToast.showedToast(main.getString(failure)));
		return ShadowToast.getTextOfLatestToast();
	}

	private static String lastToast() {
		// Idling first runs posted work that may show the toast; clearing after the read means the
		// next call sees only new toasts.
		Link.idle();
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}
}
