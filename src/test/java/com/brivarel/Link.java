package com.brivarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.brivarel.activity.LoginActivity;
import com.brivarel.activity.MainActivity;
import com.brivarel.define.defineCode;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import controller.ControllerStub;

/** Test helper: runs the app's own screens the way a user joins them, against the controller stand-in. */
public class Link {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, or fails after the given seconds. */
	public static void waitFor(String what, int seconds, BooleanSupplier cond) {
		long end = System.nanoTime() + seconds * 1000000000L;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.nanoTime() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Title menu, entry 0 (login): the login screen the app starts. */
	public static LoginActivity openLogin(MainActivity main) {
		main.titleBtn.performClick();
		((android.widget.ListView) main.titlePopup.getContentView().findViewById(R.id.title_list))
				.performItemClick(null, 0, 0);
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** The login grid's cell of an entry. */
	public static View cell(Activity login, int index) {
		GridView grid = (GridView) login.findViewById(R.id.gridview);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		return grid.getChildAt(index).findViewById(R.id.itemImage);
	}

	/** Long-press an entry and fill its dialog's three fields, then confirm. */
	public static void editEntry(Activity login, int index, String name, String host, String port) {
		cell(login, index).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.login_project_name)).setText(name);
		((EditText) dialog.findViewById(R.id.login_edit_name)).setText(host);
		((EditText) dialog.findViewById(R.id.login_tell_num)).setText(port);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static void doubleTap(Activity login, int index) {
		cell(login, index).performClick();
		cell(login, index).performClick();
	}

	/** After a test: stops the main screen's auto loops (their threads live on in this JVM) and its link. */
	public static void quiet(MainActivity main) {
		if (main == null)
			return;
		main.autoRefresh = false;
		main.autoSave = false;
		main.my_socket.close_socket();
		defineCode.SOCKET_CONTROL_FLAG = 0;
		defineCode.bLinkByNet = false;
	}

	/** Starts the app and connects it over TCP to the stand-in through the login screen. */
	public static MainActivity connectTcp(ControllerStub stub) {
		MainActivity main = startMain();
		LoginActivity login = openLogin(main);
		editEntry(login, 0, "stand-in", "127.0.0.1", "" + stub.tcpPort());
		doubleTap(login, 0);
		waitFor("login", 20, login::isFinishing);
		assertTrue(defineCode.SOCKET_CONTROL_FLAG == 2);
		return main;
	}
}
