/*
 * Builds MainActivity under Robolectric with no controller link and checks its visible wiring.
 * Each radio button swaps the tab activity the main screen hosts, and the title popup holds seven
 * entries in a fixed order; the clicks below rely on those positions. The tab activities are also
 * compared with the static references in defineCode, which point at the live instances.
 */
package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.brivarel.R;
import com.brivarel.define.defineCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen with its four tabs, the title menu, about and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void eachRadioButtonStartsItsTabActivity() {
		// setup() runs the whole create, start and resume cycle, so the first tab is already
		// hosted before any check.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(main, defineCode.globalMainActivity);
		assertNotNull(main.findViewById(R.id.refresh));
		assertTrue(main.getCurrentActivity() instanceof FirstTabActivity);
		assertSame(main.getCurrentActivity(), defineCode.globalFirstTab);

		// Button ids run one behind the tab numbers: radio_button1 hosts the second tab and
		// radio_button3 the fourth.
		main.group.check(R.id.radio_button1);
		assertTrue(main.getCurrentActivity() instanceof SecondTabActivity);
		assertSame(main.getCurrentActivity(), defineCode.globalSecondTab);

		main.group.check(R.id.radio_button2);
		assertTrue(main.getCurrentActivity() instanceof ThirdTabActivity);
		assertNotNull(main.getCurrentActivity().findViewById(R.id.dialog_colorPickerView));

		main.group.check(R.id.radio_button3);
		assertTrue(main.getCurrentActivity() instanceof FourthTabActivity);
		assertNotNull(main.getCurrentActivity().findViewById(R.id.lockPasswd));
		assertEquals(R.id.radio_button3, main.nCurTabID);
	}

	@Test
	public void titleMenuListsItsEntriesAndAboutAndExitWork() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.titleBtn.performClick();
		assertTrue(main.titlePopup.isShowing());
		ListView list = (ListView) main.titlePopup.getContentView().findViewById(R.id.title_list);
		// A title's position in this array is its position in the list, so index 3 is exit and
		// index 4 is about below.
		int[] titles = { R.string.login, R.string.hold, R.string.stop, R.string.exit, R.string.about,
				R.string.item_name, R.string.item_recover };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(main.getString(titles[i]), main.titlePopup.getAction(i).mTitle);

		list.performItemClick(null, 4, 4);	// about
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismissal is posted to the main looper; without idling, the dialog would still
		// report that it is showing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());

		list.performItemClick(null, 3, 3);	// exit
		assertTrue(main.isFinishing());
	}
}
