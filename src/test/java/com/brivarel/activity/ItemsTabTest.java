package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivarel.Link;
import com.brivarel.StandInTest;
import com.brivarel.R;
import com.brivarel.define.defineCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import controller.ControllerStub;

/** The items tab: cells, the playing item, names and groups. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTabTest extends StandInTest {

	@Override
	protected ControllerStub newStub() {
		return new ControllerStub(0, 0, "A:3", "B:5");
	}

	/** A status sets the grid: six cells at first, 8 items and item 3 playing after the login. */
	@Test
	public void statusGrowsTheGridAndChecksThePlayingItem() {
		main = Link.startMain();
		FirstTabActivity first = (FirstTabActivity) main.getCurrentActivity();
		assertEquals(6, grid(first).getCount());
		assertEquals("NO.6", text(first, 5));
		tap(first, 1);	// no link yet: chosen, not queued
		assertEquals(1, main.nCurSnippet);
		assertTrue(main.sendList.isEmpty());

		play(2);	// the controller plays item 3
		LoginActivity login = Link.openLogin(main);
		Link.editEntry(login, 0, "stand-in", "127.0.0.1", "" + stub.tcpPort());
		Link.doubleTap(login, 0);
		Link.waitFor("login", 20, login::isFinishing);
		assertEquals(8, grid(first).getCount());
		assertEquals("NO.8", text(first, 7));
		assertEquals(8, first.getSharedPreferences("UserData", Context.MODE_PRIVATE).getInt("DataCount", 0));
		assertEquals(2, first.m_CurrCheckedIndex);
		assertEquals(2, main.nCurSnippet);
		for (int i = 0; i < 8; i++)
			assertEquals(i == 2, checked(first, i));
	}

	/** A tapped cell is queued, the auto-save loop sends it, and the highlight follows. */
	@Test
	public void tappedItemIsSentByAutoSaveOnANetworkLink() {
		main = Link.connectTcp(stub);
		FirstTabActivity first = (FirstTabActivity) main.getCurrentActivity();
		assertTrue(checked(first, 0));
		tap(first, 4);
		assertEquals(4, main.nCurSnippet);
		assertTrue(checked(first, 4));
		assertFalse(checked(first, 0));
		Link.waitFor("ST with item 4", 20, () -> stub.status().substring(7, 10).equals("005"));
		assertTrue(stub.commands().stream().anyMatch(c -> c.startsWith("ST.") && c.substring(18, 21).equals("004")));
		Link.waitFor("queue sent, refresh back", 20, () -> main.sendList.isEmpty() && lastIndex("CS.") > lastIndex("ST."));

		play(6);	// the controller moves on by itself
		Link.waitFor("highlight on item 7", 20, () -> first.m_CurrCheckedIndex == 6);
		assertEquals(6, main.nCurSnippet);
		assertTrue(checked(first, 6));
		assertFalse(checked(first, 4));
	}

	/** While the controller is away, the queued item stays until a save gets through. */
	@Test
	public void queuedItemOutlivesAFailedSave() throws Exception {
		main = Link.connectTcp(stub);
		FirstTabActivity first = (FirstTabActivity) main.getCurrentActivity();
		int port = stub.tcpPort();
		stub.stop();
		tap(first, 4);
		Thread.sleep(6000);	// both auto loops try, and fail, meanwhile; refresh starts 5 s after the main screen
		stub = new ControllerStub(port, 0, "A:3", "B:5");
		stub.start();
		main.my_socket.oldtime = 0;	// a minute later: the next call opens the link again
		Link.waitFor("ST with item 4", 20, () -> stub.status().substring(7, 10).equals("005"));
	}

	/** Names kept from before come back as "NO.<n>" from the title menu's entry 6. */
	@Test
	public void restoreItemNamesBringsTheDefaultsBack() {
		SharedPreferences.Editor e = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putInt("DataCount", 7);
		for (int i = 1; i <= 7; i++)
			e.putString("SnippetName" + i, "Show").putString("ImagePath" + i, "");
		e.commit();
		main = Link.startMain();
		FirstTabActivity first = (FirstTabActivity) main.getCurrentActivity();
		assertEquals("Show", text(first, 6));

		main.titleBtn.performClick();
		assertEquals(main.getString(R.string.item_recover), main.titlePopup.getAction(6).mTitle);
		((ListView) main.titlePopup.getContentView().findViewById(R.id.title_list)).performItemClick(null, 6, 6);
		Link.idle();
		SharedPreferences store = first.getSharedPreferences("UserData", Context.MODE_PRIVATE);
		for (int i = 0; i < 7; i++) {
			assertEquals("NO." + (i + 1), text(first, i));
			assertEquals("NO." + (i + 1), store.getString("SnippetName" + (i + 1), ""));
		}
	}

	/** GroupManage lists "back to normal" and GROUP_MAX groups of the connected project, once. */
	@Test
	public void groupManageListsTheProjectsGroups() {
		main = Link.connectTcp(stub);	// the items tab made groups for the project before the login
		for (int open = 0; open < 2; open++) {
			main.mGroupBtn.performClick();	// hidden while UseGroupPlay is off; its Intent
			GroupManage manage = Robolectric.buildActivity(GroupManage.class,
					shadowOf((Activity) main).getNextStartedActivity()).setup().get();
			ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.grouplist);
			ExpandableListAdapter adapter = list.getExpandableListAdapter();
			assertEquals(1 + defineCode.GROUP_MAX, adapter.getGroupCount());
			assertEquals(main.getString(R.string.msgBackNomal), groupTitle(adapter, list, 0));
			for (int i = 1; i <= defineCode.GROUP_MAX; i++)
				assertEquals(main.getString(R.string.msgSnippetGroup) + i + "[0]", groupTitle(adapter, list, i));
		}
	}

	private static String groupTitle(ExpandableListAdapter adapter, ExpandableListView list, int i) {
		View v = adapter.getGroupView(i, false, null, list);
		return ((TextView) v.findViewById(R.id.group_title)).getText().toString();
	}

	/** The stand-in takes an ST (play mode and item flags) that makes it play the item counted from 0. */
	private void play(int item) {
		stub.answer("ST.60000.012345670" + String.format("%03d", item) + "0".repeat(33) + ".MRKJ.");
	}

	private int lastIndex(String cmd) {
		int last = -1;
		for (int i = 0; i < stub.commands().size(); i++)
			if (stub.commands().get(i).startsWith(cmd))
				last = i;
		return last;
	}

	private static GridView grid(FirstTabActivity first) {
		return (GridView) first.findViewById(R.id.gridview);
	}

	private static View cellBg(FirstTabActivity first, int i) {
		return (View) Link.cell(first, i).getParent();
	}

	private static String text(FirstTabActivity first, int i) {
		return ((TextView) cellBg(first, i).findViewById(R.id.itemText)).getText().toString();
	}

	private static boolean checked(FirstTabActivity first, int i) {
		View bg = cellBg(first, i);
		return bg.getBackground() != null
				&& shadowOf(bg.getBackground()).getCreatedFromResId() == R.drawable.corners_bg;
	}

	private static void tap(FirstTabActivity first, int i) {
		grid(first).performItemClick(cellBg(first, i), i, i);
	}
}
