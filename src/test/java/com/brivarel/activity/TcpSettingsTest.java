/*
 * Drives the play controls and the settings tab over a TCP link to the ControllerStub and checks
 * both directions. Values typed or picked in the app reach the stub as ST or PL commands, and
 * statuses the stub pushes with answer reach the icons, the mode button and the tab fields. A
 * network link refreshes and saves by itself, so the tests wait on the stub's status and command
 * log rather than on clicks. defineCode keeps static state, so reset restores it after each test.
 */
package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.brivarel.Link;
import com.brivarel.StandInTest;
import com.brivarel.R;
import com.brivarel.define.defineCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStub;

/** Over a TCP link: refresh, save, play mode, hold and stop, the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class TcpSettingsTest extends StandInTest {
	@After
	public void reset() {
		defineCode.init_static();	// as a new process starts
	}


	@Test
	public void aNewStatusReachesTheIconModeButtonAndBothTabs() {
		main = Link.connectTcp(stub);
		Activity set = settingsTab();
		main.mRefresh.performClick();	// a network link refreshes by itself
		assertEquals(main.getString(R.string.auto_refresh), ShadowToast.getTextOfLatestToast());
		// the controller changes: single play of item 5, speed 40, light 80, stopped
		stub.answer(st("1004" + "40" + "080100100100100" + "00" + "20300506070809"));
		stub.answer("PL.10.MRKJ.");
		Link.waitFor("the new status", 20, () -> stub.status().equals(defineCode.CMD_RESPONSE));
		assertEquals(R.drawable.play_stop, bg(main.mPlaystatus));
		assertEquals(R.drawable.singleplay, bg(main.mMode));
		// m_CurrCheckedIndex counts from 0, so item 5 is index 4.
		assertEquals(4, defineCode.globalFirstTab.m_CurrCheckedIndex);
		assertEquals("40", text(set, R.id.txtSpeed));
		assertEquals("80", text(set, R.id.txtLight));
		assertEquals("2030-05-06 07:08:09", text(set, R.id.datetxt));
	}

	@Test
	public void savedSettingsGoInAnStCommandIntoTheControllersStatus() {
		main = Link.connectTcp(stub);
		Activity set = settingsTab();
		int[] fields = { R.id.txtSpeed, R.id.txtLight, R.id.txtLightA, R.id.txtLightB, R.id.txtLightC, R.id.txtLightD };
		String[] values = { "30", "80", "70", "60", "50", "40" };
		for (int i = 0; i < fields.length; i++)
			type(set, fields[i], values[i]);
		main.mSave.performClick();	// a network link saves by itself
		assertEquals(main.getString(R.string.auto_save), ShadowToast.getTextOfLatestToast());
		// Speed has two digits and each of the five lights three: 30, then 080, 070, 060, 050,
		// 040.
		String saved = "30080070060050040";
		Link.waitFor("the saved settings", 20, () -> stub.status().substring(23, 40).equals(saved));
		// The ST prefix is 17 characters, followed by four mode and item digits, so the settings
		// start at index 21.
		assertTrue(stub.commands().stream().anyMatch(c -> c.startsWith("ST.67771.") && c.substring(21).startsWith(saved)));
	}

	@Test
	public void modeButtonGoesLoopSingleColourTestAndEachIsSaved() {
		main = Link.connectTcp(stub);
		main.mMode.performClick();
		shown("single play", 19, '1');
		assertEquals(R.drawable.singleplay, bg(main.mMode));
		main.mMode.performClick();
		shown("colour test", 3, '5');
		// Entering colour test sends full white, TS.255255255, and hides the play status.
		assertTrue(stub.commands().contains("TS.255255255.MRKJ."));
		assertEquals(R.drawable.colortest, bg(main.mMode));
		assertEquals(View.GONE, main.mPlaystatus.getVisibility());
		main.mMode.performClick();
		shown("loop play", 19, '0');
		assertEquals('0', stub.status().charAt(3));
		assertEquals(R.drawable.loopplay, bg(main.mMode));
	}

	@Test
	public void holdAndStopSendPlAndShowTheReturnedStatus() {
		main = Link.connectTcp(stub);
		// Menu entry 1 is hold and entry 2 is stop; afterwards each entry's title changes to the
		// way back, play or recover.
		menu(1);
		Link.waitFor("held", 20, () -> bg(main.mPlaystatus) == R.drawable.play_hold);
		assertTrue(stub.commands().contains("PL.01.MRKJ."));
		assertEquals(main.getString(R.string.play), main.titlePopup.getAction(1).mTitle);
		menu(2);
		Link.waitFor("stopped", 20, () -> bg(main.mPlaystatus) == R.drawable.play_stop);
		assertTrue(stub.commands().contains("PL.11.MRKJ."));
		assertEquals(main.getString(R.string.recover), main.titlePopup.getAction(2).mTitle);
	}

	@Test
	public void settingsTabFollowsItsBarsSendsThePickedDateAndFollowsTheStatus() {
		main = Link.connectTcp(stub);
		Activity set = settingsTab();
		type(set, R.id.txtSpeed, "75");
		// 75 is past the speed bar's maximum of 50, so the field is rewritten to 50 and the bar
		// follows.
		assertEquals("50", text(set, R.id.txtSpeed));
		assertEquals(50, bar(set, R.id.seekbarSpeed));
		((SeekBar) set.findViewById(R.id.seekbarLight)).setProgress(40);
		assertEquals("40", text(set, R.id.txtLight));
		((Spinner) set.findViewById(R.id.remoteOn)).setSelection(2);
		set.findViewById(R.id.autoLight).performClick();
		set.findViewById(R.id.datetxt).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2030, 4, 6);
		((TimePicker) picker.findViewById(R.id.timepicker)).setHour(7);
		((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(8);
		// DatePicker months count from 0, so month 4 shows as 05; no seconds are picked, so they
		// read 00.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
		assertEquals("2030-05-06 07:08:00", text(set, R.id.datetxt));
		// 21 comes from remote position 2 and the ticked auto light; the rest are speed 50, light
		// 40, four lights at 100 and the picked date.
		String saved = "50040100100100100" + "21" + "20300506070800";
		// after a save the app saves once more, then refreshes again
		Link.waitFor("the settings in the controller", 20, () -> stub.status().substring(23, 56).equals(saved)
				&& stub.commands().get(stub.commands().size() - 1).equals("CS.MRKJ."));
		assertTrue(stub.commands().stream().anyMatch(c -> c.startsWith("ST.67771.") && c.endsWith(saved + ".MRKJ.")));

		// The reply sets speed 12, light 034, and both remote and auto light to 0, which the tab
		// must take over.
		stub.answer(st("0000" + "12" + "034100100100100" + "00" + "20310102030405"));
		Link.waitFor("the controller's values", 20, () -> "12".equals(text(set, R.id.txtSpeed)));
		assertEquals(12, bar(set, R.id.seekbarSpeed));
		// Light 034 is shown without its leading zero.
		assertEquals("34", text(set, R.id.txtLight));
		assertEquals(0, ((Spinner) set.findViewById(R.id.remoteOn)).getSelectedItemPosition());
		assertFalse(((CompoundButton) set.findViewById(R.id.autoLight)).isChecked());
		assertEquals("2031-01-02 03:04:05", text(set, R.id.datetxt));
	}

	@Test
	public void everySettingsFieldClampsToItsBar() {
		main = Link.startMain();
		Activity set = settingsTab();
		int[][] fields = { { R.id.txtSpeed, R.id.seekbarSpeed, 50 }, { R.id.txtLight, R.id.seekbarLight, 100 },
				{ R.id.txtLightA, R.id.seekbarLightA, 100 }, { R.id.txtLightB, R.id.seekbarLightB, 100 },
				{ R.id.txtLightC, R.id.seekbarLightC, 100 }, { R.id.txtLightD, R.id.seekbarLightD, 100 } };
		for (int[] f : fields) {
			// 999 is past every bar's maximum (50 for speed, 100 for the lights), and an empty
			// field becomes 0; the text and the bar stay equal in both cases.
			type(set, f[0], "999");
			assertEquals(f[2] + "", text(set, f[0]));
			assertEquals(f[2], bar(set, f[1]));
			type(set, f[0], "");
			assertEquals("0", text(set, f[0]));
			assertEquals(0, bar(set, f[1]));
		}
	}

	@Test
	public void refreshAndSaveWithoutALinkSayNotConnected() {
		main = Link.startMain();
		main.mRefresh.performClick();
		assertEquals(main.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
		// Clearing the toast keeps the first no_connect from answering the save's check.
		ShadowToast.reset();
		main.mSave.performClick();
		assertEquals(main.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
	}

	/** An ST command that sets every field: mode, item from 0, speed, five lights, remote, auto light, date. */
	private static String st(String fields) {
		// The fields follow a fixed prefix: four digits for mode and item, two for speed, fifteen
		// for the five lights, two for remote and auto light, and fourteen for the date.
		return "ST.67771.12345678" + fields + ".MRKJ.";
	}

	/** Waits until the controller's status has c at index i and the app shows that status. */
	private void shown(String what, int i, char c) {
		// Both sides must agree, so a change that only the stub has made does not pass.
		Link.waitFor(what, 20, () -> stub.status().charAt(i) == c && stub.status().equals(defineCode.CMD_RESPONSE));
	}

	private Activity settingsTab() {
		main.group.check(R.id.radio_button1);
		return main.getCurrentActivity();
	}

	private void menu(int entry) {
		main.titleBtn.performClick();
		((ListView) main.titlePopup.getContentView().findViewById(R.id.title_list)).performItemClick(null, entry, entry);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static int bar(Activity a, int id) {
		return ((SeekBar) a.findViewById(id)).getProgress();
	}

	private static int bg(View v) {
		// The resource id the background drawable was created from tells which icon is showing.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
