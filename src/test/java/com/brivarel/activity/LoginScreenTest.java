package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivarel.Link;
import com.brivarel.R;
import com.brivarel.define.defineCode;
import com.brivarel.unit.Waitmsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import controller.ControllerStub;

/** The login screen's entries, querying them all, setting many controllers. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	private MainActivity main;
	/**
	 * Set only by twoControllers; the null checks in stop() cover the test that starts neither.
	 */
	private ControllerStub a, b;

	@After
	public void stop() {
		Link.quiet(main);
		if (a != null)
			a.stop();
		if (b != null)
			b.stop();
	}

	@Test
	public void entriesAreAddedRemovedEditedAndKeptAcrossARestart() {
		main = Link.startMain();
		LoginActivity login = Link.openLogin(main);
		// Nine entries at first, each with an empty name, host and port, joined as ";;".
		assertEquals(9, count(login));
		for (int i = 0; i < 9; i++)
			assertEquals(";;", cellText(login, i));
		login.findViewById(R.id.add_item).performClick();
		login.findViewById(R.id.add_item).performClick();
		login.findViewById(R.id.sub_item).performClick();
		// Two adds and one remove leave ten.
		assertEquals(10, count(login));
		Link.editEntry(login, 0, "Hall", "127.0.0.1", "5000");
		// a blank port keeps the name and host, on screen as in the store
		Link.editEntry(login, 9, "Porch", "10.0.0.9", "");
		assertEquals("Hall;127.0.0.1;5000", cellText(login, 0));
		assertEquals("Porch;10.0.0.9;", cellText(login, 9));

		// A freshly opened login screen reads the entries back from storage, port-less entry
		// included.
		LoginActivity again = Link.openLogin(main);
		assertEquals(10, count(again));
		assertEquals("Hall;127.0.0.1;5000", cellText(again, 0));
		assertEquals("Porch;10.0.0.9;", cellText(again, 9));
	}

	@Test
	public void queryAllShowsEachAnsweringEntryAndCountsThem() throws Exception {
		LoginActivity login = twoControllers();
		int gone;
		try (ServerSocket s = new ServerSocket(0)) {
			gone = s.getLocalPort();
		}
		Link.editEntry(login, 2, "gone", "127.0.0.1", "" + gone);
		queryAll(login);
		ShadowActivity.IntentForResult wait = shadowOf((Activity) login).getNextStartedActivityForResult();
		assertEquals(Waitmsg.class.getName(), wait.intent.getComponent().getClassName());
		// The query opens Waitmsg for a result with request code 1005.
		assertEquals(1005, wait.requestCode);
		// Only a and b answer, so the success toast counts 2, and the cell of entry 2 stays as
		// four empty fields.
		assertEquals(login.getString(R.string.success) + "2!", ShadowToast.getTextOfLatestToast());
		assertEquals("PC online;Loop;Speed=25hz;Light=100%", playText(login, 0));
		assertEquals("Stopped;Single 004;Speed=40hz;Light=080%", playText(login, 1));
		assertEquals(";;;", playText(login, 2));
	}

	@Test
	public void setManySendsOneSettingToEveryAnsweringEntry() throws Exception {
		LoginActivity login = twoControllers();
		queryAll(login);
		login.findViewById(R.id.conf_att).performClick();
		Link.idle();
		Intent intent;
		do
			intent = shadowOf((Activity) login).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(LoginMultipleActivity.class.getName()));
		LoginMultipleActivity multi = Robolectric.buildActivity(LoginMultipleActivity.class, intent).setup().get();
		((Spinner) multi.findViewById(R.id.item_index)).setSelection(6);
		Link.idle();
		((EditText) multi.findViewById(R.id.txtSpeed)).setText("75");	// clamped to 50
		((EditText) multi.findViewById(R.id.txtLight)).setText("60");
		// Clears earlier toasts so the wait below sees only the toast of the save.
		ShadowToast.reset();
		multi.findViewById(R.id.save_att).performClick();
		Link.waitFor("the saves", 20, () -> ShadowToast.shownToastCount() > 0 && last(a).startsWith("ST.") && last(b).startsWith("ST."));
		assertEquals(multi.getString(R.string.success) + "2!", ShadowToast.getTextOfLatestToast());
		for (ControllerStub c : new ControllerStub[] { a, b }) {
			assertTrue(last(c), last(c).startsWith("ST.67700.123456781006" + "50060100"));
			assertEquals("007", c.status().substring(7, 10));
			assertEquals("150060", c.status().substring(19, 20) + c.status().substring(23, 28));
		}
	}

	/** Stand-ins a (as started) and b (stopped, single play of item 4, speed 40, light 80) in entries 0 and 1. */
	private LoginActivity twoControllers() throws Exception {
		a = new ControllerStub(0, 0, "Intro:3", "Show:5");
		b = new ControllerStub(0, 0, "Intro:3");
		a.start();
		b.start();
		// These two answers give b the stopped, single-play state listed above, which the query
		// test then reads back as "Stopped;Single 004".
		b.answer("ST.67771.123456781003400801001001001000020240102030405.MRKJ.");
		b.answer("PL.10.MRKJ.");
		main = Link.startMain();
		LoginActivity login = Link.openLogin(main);
		Link.editEntry(login, 0, "a", "127.0.0.1", "" + a.tcpPort());
		Link.editEntry(login, 1, "b", "127.0.0.1", "" + b.tcpPort());
		return login;
	}

	private static String last(ControllerStub c) {
		return c.commands().get(c.commands().size() - 1);
	}

	private void queryAll(LoginActivity login) {
		// On the login screen, save_att starts the query of all entries, and the only completion
		// signal is the result toast.
		login.findViewById(R.id.save_att).performClick();
		Link.waitFor("the query", 30, () -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static int count(Activity login) {
		return ((GridView) login.findViewById(R.id.gridview)).getAdapter().getCount();
	}

	private static String cellText(Activity login, int i) {
		return texts(login, i, R.id.attr0, R.id.attr1, R.id.attr2);
	}

	private static String playText(Activity login, int i) {
		return texts(login, i, R.id.playstatus, R.id.playmode, R.id.playspeed, R.id.playlight);
	}

	private static String texts(Activity login, int i, int... ids) {
		Link.cell(login, i);
		String[] s = new String[ids.length];
		for (int k = 0; k < ids.length; k++)
			s[k] = ((TextView) ((GridView) login.findViewById(R.id.gridview)).getChildAt(i).findViewById(ids[k])).getText().toString();
		return String.join(";", s);
	}
}
