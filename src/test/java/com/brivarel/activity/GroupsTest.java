package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivarel.Link;
import com.brivarel.StandInTest;
import com.brivarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import controller.ControllerStub;

/** The group manager, group edit and the group timer, over TCP to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends StandInTest {
	/**
	 * The Intents that opened the current manager, editor and timer screens, kept so back() can
	 * return a result against the request that started each screen.
	 */
	private Intent toManager, toEdit, toTimer;

	@Override
	protected ControllerStub newStub() {
		// Eighteen items plus three gives 21, one more than the editor's limit of twenty, so
		// editTogglesAtMostTwentyItemsAndSaves has a 21st item to tap and be refused.
		return new ControllerStub(0, 0, "Intro:3", "Show:18");	// 21 items
	}

	@Before
	public void connect() {
		main = Link.connectTcp(stub);
	}

	@Test
	public void managerListsRenamesAndSendsGroups() {
		GroupManage gm = openManager();
		ExpandableListView list = (ExpandableListView) gm.findViewById(R.id.grouplist);
		// Six groups: the "Back to normal" entry at 0, then Group1 to Group5, each title ending in
		// its item count in brackets.
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Back to normal", title(gm, 0));
		assertEquals("Group5[0]", title(gm, 5));

		GroupEditActivity edit = edit(gm, 1);
		tapItem(edit, 1);
		tapItem(edit, 4);
		// Items 1 and 4, counted from 0, are shown as NO.2 and NO.5, so the group title's count
		// becomes [2].
		save(gm, edit);
		list.expandGroup(1);
		assertEquals("Group1[2]", title(gm, 1));
		assertEquals("NO.2", list.getExpandableListAdapter().getChild(1, 0));
		assertEquals("NO.5", list.getExpandableListAdapter().getChild(1, 1));

		choose(gm, 5, R.string.actionRename);
		rename("Evening [late]");
		assertEquals("Evening [late][0]", title(gm, 5));
		choose(gm, 5, R.string.actionRename);	// a '[' of the name's own is kept
		rename("Evening");
		assertEquals("Evening[0]", title(gm, 5));

		choose(gm, 1, R.string.actionSendCurGroup);
		sent(gm, "ZB.1.02.0104.MRKJ.");
		// A send finishes the manager, as sent() asserts, so it is opened again before the next
		// send.
		gm = openManager();
		choose(gm, 0, R.string.actionSendCurGroup);	// back to normal
		// Group 0 carries no item list, only its number.
		sent(gm, "ZB.0.MRKJ.");
	}

	@Test
	public void takenNamesAndEmptyGroupsAreRefused() {
		// Both refusals leave the manager open: the title stays unchanged, and isFinishing stays
		// false, unlike after a successful send.
		GroupManage gm = openManager();
		choose(gm, 2, R.string.actionRename);
		rename("Group1");
		assertTrue(ShadowToast.showedToast(gm.getString(R.string.msgNameExisted)));
		assertEquals("Group2[0]", title(gm, 2));
		choose(gm, 2, R.string.actionSendCurGroup);
		assertTrue(ShadowToast.showedToast(gm.getString(R.string.msgNoSnippet)));
		assertFalse(gm.isFinishing());
	}

	@Test
	public void editTogglesAtMostTwentyItemsAndSaves() {
		GroupManage gm = openManager();
		GroupEditActivity edit = edit(gm, 3);
		// Item 0 is tapped twice and ends unchosen. Items 1 to 20 then fill the group to exactly
		// twenty without the max-snippet toast.
		tapItem(edit, 0);
		tapItem(edit, 0);	// off again
		for (int i = 1; i <= 20; i++)
			tapItem(edit, i);
		assertFalse(ShadowToast.showedToast(edit.getString(R.string.msgMaxSnippet)));
		tapItem(edit, 0);	// a 21st: refused
		assertTrue(ShadowToast.showedToast(edit.getString(R.string.msgMaxSnippet)));
		tapItem(edit, 20);	// a chosen one can still be taken off, and another added
		tapItem(edit, 0);
		save(gm, edit);
		// A group keeps its items in the order they were chosen, not in grid order. Items 1–19
		// remain after item 20 is dropped, and item 0 comes last, so child 0 is NO.2, child 18 is
		// NO.20 and child 19 is NO.1.
		assertEquals("Group3[20]", title(gm, 3));
		ExpandableListAdapter items = ((ExpandableListView) gm.findViewById(R.id.grouplist)).getExpandableListAdapter();
		assertEquals("NO.2", items.getChild(3, 0));
		assertEquals("NO.20", items.getChild(3, 18));
		assertEquals("NO.1", items.getChild(3, 19));
	}

	@Test
	public void timerRowSetsATimerKeptWithTheGroup() {
		GroupManage gm = openManager();
		GroupEditActivity edit = edit(gm, 1);
		tapItem(edit, 2);
		TimerSettingsActivity ts = openTimer(edit);
		tap(ts, "enabled");
		tap(ts, "timeArea");
		// Ticks all four entries of the time-area dialog, which later shows up as the "1111" of
		// the timer command and as the four words of the summary checked below.
		check(0, 1, 2, 3);
		// Picker months count from 0, so 5 and 7 are shown and sent as 06 and 08.
		pick(ts, "date_start", 2030, 5, 17);
		pick(ts, "date_end", 2030, 7, 1);
		pick(ts, "time_start", 7, 30);
		pick(ts, "time_end", 22, 5);
		tap(ts, "days_of_week");
		check(1, 5);
		List<Object> shown = shown(ts);
		assertEquals("Year Month Day Time ", shown.get(1));
		button(ts, R.id.timer_set_save);
		// The settings screen finishes with result code 1021 and a true UseTimer extra, which
		// back() then passes to the editor.
		assertEquals(1021, shadowOf(ts).getResultCode());
		assertTrue(shadowOf(ts).getResultIntent().getBooleanExtra("UseTimer", false));
		back(edit, toTimer, ts);
		View row = row(edit);
		// The timer row reflects the picks: 2030/5/17 becomes 2030-06-17, and days 1 and 5 of the
		// dialog become Mon and Fri.
		assertEquals("2030-06-17 07:30 TO 2030-08-01 22:05", ((TextView) row.findViewById(R.id.timeDisplay)).getText());
		assertEquals("Mon Fri", ((TextView) row.findViewById(R.id.weekLabel)).getText());
		save(gm, edit);

		ts = openTimer(edit(gm, 1));	// stored with the group: the same timer comes back
		// The whole shown list, checkbox and six summaries, must match the values before saving.
		assertEquals(shown, shown(ts));
		button(ts, R.id.timer_set_revert);
		// Revert clears the checkbox and every summary except the time rows, which fall back to
		// 00:00 and 23:59, and the start-date row is disabled again.
		assertEquals(Arrays.asList(false, "", "", "", "00:00", "23:59", ""), shown(ts));
		assertFalse(ts.findPreference("date_start").isEnabled());

		choose(gm, 1, R.string.actionSendCurGroup);	// the confirmed group, then its timer
		// The group with the single item 2 is sent as count 01 and item 02.
		sent(gm, "ZB.1.01.02.MRKJ.");
		// The command is built from the four ticked time-area entries, the two dates as yyyymmdd,
		// the two times as hhmm and a 0. The last part is a seven-character weekday string with 1
		// at positions 1 and 5, from check(1, 5).
		String timer = "ZB.2." + "1111" + "20300617" + "20300801" + "0730" + "2205" + "0" + "0100010" + ".MRKJ.";
		Link.waitFor(timer, 20, () -> stub.commands().contains(timer));
		// The group command must be logged before its timer command.
		assertTrue(stub.commands().indexOf("ZB.1.01.02.MRKJ.") < stub.commands().indexOf(timer));
	}

	private GroupManage openManager() {
		// Opening the manager goes through main's button; the Intent is kept in toManager so
		// sent() can return the manager's result later.
		main.mGroupBtn.performClick();
		toManager = started(GroupManage.class);
		return Robolectric.buildActivity(GroupManage.class, toManager).setup().get();
	}

	private void sent(GroupManage gm, final String cmd) {
		// The manager must already be finishing; its result goes back to main before waiting for
		// the command.
		back(main, toManager, gm);
		Link.waitFor(cmd, 20, () -> stub.commands().contains(cmd));
	}

	private String title(GroupManage gm, int group) {
		ExpandableListView list = (ExpandableListView) gm.findViewById(R.id.grouplist);
		// Builds the group row straight from the adapter, so it works without the list being laid
		// out.
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) row.findViewById(R.id.group_title)).getText().toString();
	}

	/** Long-press a group of the list and choose an action of its menu. */
	private void choose(GroupManage gm, int group, int action) {
		ExpandableListView list = (ExpandableListView) gm.findViewById(R.id.grouplist);
		// Lays the list out so its rows exist as children. The group's flat position is used as a
		// child index, which holds only while the list sits at its top.
		layout(list);
		list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		// Clicks every menu entry whose text equals the action's string. If none matches, nothing
		// is clicked and no error is raised.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(gm.getString(action)))
				items.performItemClick(null, i, i);
		Link.idle();
	}

	private void rename(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog's view is the EditText itself; its positive button applies the name.
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
	}

	private GroupEditActivity edit(GroupManage gm, int row) {
		choose(gm, row, R.string.actionEditGroup);
		// The editor is started by the manager, but its Intent is looked up in main's
		// started-activity queue.
		toEdit = started(GroupEditActivity.class);
		return Robolectric.buildActivity(GroupEditActivity.class, toEdit).setup().get();
	}

	private void save(GroupManage gm, GroupEditActivity edit) {
		// Save must finish the editor; its result then goes back to the manager, which updates the
		// group's title and items.
		edit.findViewById(R.id.btnSave_edit).performClick();
		back(gm, toEdit, edit);
	}

	private View row(GroupEditActivity edit) {
		ListView timer = (ListView) edit.findViewById(R.id.timerlist);
		layout(timer);
		// The first row of the laid-out timer list; openTimer clicks it.
		return timer.getChildAt(0);
	}

	private TimerSettingsActivity openTimer(GroupEditActivity edit) {
		((ListView) edit.findViewById(R.id.timerlist)).performItemClick(row(edit), 0, 0);
		toTimer = started(TimerSettingsActivity.class);
		TimerSettingsActivity ts = Robolectric.buildActivity(TimerSettingsActivity.class, toTimer).setup().get();
		Link.idle();
		return ts;
	}

	/**
	 * In the order of the shown list after the enabled box, so index 1 is timeArea and indexes 4
	 * and 5 are the two times.
	 */
	private static final String[] KEYS = { "timeArea", "date_start", "date_end", "time_start", "time_end", "days_of_week" };

	/** The enabled box, then the summaries of the other rows. */
	private static List<Object> shown(TimerSettingsActivity ts) {
		List<Object> l = new ArrayList<Object>();
		l.add(((CheckBoxPreference) ts.findPreference("enabled")).isChecked());
		for (String k : KEYS)
			l.add(String.valueOf(ts.findPreference(k).getSummary()));
		return l;
	}

	/** Taps a row of the timer settings. */
	private static void tap(TimerSettingsActivity ts, String key) {
		ListView lv = ts.getListView();
		// Matches rows by identity with the preference object, not by title, and clicks each
		// match.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) == ts.findPreference(key))
				lv.performItemClick(null, i, i);
		Link.idle();
	}

	/** Ticks entries of the open multi-choice dialog, then OK. */
	private static void check(int... which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Each index toggles its entry, so ticking one that is already ticked would clear it.
		for (int i : which)
			d.getListView().performItemClick(null, i, i);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
	}

	/** Taps a date row (year, month from 0, day) or a time row (hour, minute) and sets its picker. */
	private static void pick(TimerSettingsActivity ts, String key, int... v) {
		tap(ts, key);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Three values mean a date picker and two a time picker; the cast fails if the latest
		// dialog is the other kind.
		if (v.length == 3)
			((DatePickerDialog) d).updateDate(v[0], v[1], v[2]);
		else
			((TimePickerDialog) d).updateTime(v[0], v[1]);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
	}

	private static void button(TimerSettingsActivity ts, int id) {
		layout(ts.getListView());
		ts.findViewById(id).performClick();
	}

	/** Taps an item of the group edit grid, counted from 0. */
	private void tapItem(GroupEditActivity edit, int index) {
		GridView grid = (GridView) edit.findViewById(R.id.gridviewGroup);
		layout(grid);
		// Clicks the image inside the cell rather than the grid item, so the cell's own click
		// handler does the toggling.
		grid.getChildAt(index).findViewById(R.id.itemImage).performClick();
	}

	private static void layout(View v) {
		// A fixed 480 by 6000 exact size, so that even long lists have every row laid out as a
		// child.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 6000);
	}

	/** The intent of the last screen started, of the given class. */
	private Intent started(Class<?> cls) {
		Intent last = null, i;
		// Drains the whole queue and keeps the last match, so earlier started Intents are consumed
		// and cannot be found by a later call.
		while ((i = shadowOf((Activity) main).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()))
				last = i;
		assertTrue(cls.getSimpleName() + " started", last != null);
		return last;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity caller, Intent request, Activity done) {
		assertTrue(done.isFinishing());
		// Delivers the finished screen's code and Intent to the caller's onActivityResult, paired
		// with the request that started it.
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Link.idle();
	}
}
