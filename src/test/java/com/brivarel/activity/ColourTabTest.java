/*
 * Drives the colour tab through its real views under Robolectric. Each test starts a MainActivity,
 * switches to the tab and sends touches, dialog clicks and sensor events. It checks three things:
 * MainActivity's nCurColor fields through current(), what a view paints through shown(), and saved
 * slots after a fresh start. Activities are kept in mains so that @After can stop their loops and
 * links. The accelerometer is added in @Before because ShakeDetector looks up the default
 * accelerometer when it is constructed.
 */
package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brivarel.Link;
import com.brivarel.R;
import com.brivarel.define.defineCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** The colour tab: the wheel, the RGB dialog, the shortcut colours and the shake. */
@RunWith(RobolectricTestRunner.class)
public class ColourTabTest {
	/**
	 * Index i is the expected colour of both the tab's button i and the save dialog's slot i until
	 * a colour is saved there.
	 */
	private static final int[] DEFAULTS = { Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK };
	private static final int[] BUTTONS = { R.id.color_1, R.id.color_2, R.id.color_3, R.id.color_4,
			R.id.color_5, R.id.color_6, R.id.color_7, R.id.color_8 };
	private static final int[] SAVE_BUTTONS = { R.id.save_color_1, R.id.save_color_2, R.id.save_color_3,
			R.id.save_color_4, R.id.save_color_5, R.id.save_color_6, R.id.save_color_7, R.id.save_color_8 };
	/**
	 * Includes the extra starts made by the persistence tests; each one's auto loops must be
	 * stopped.
	 */
	private final List<MainActivity> mains = new ArrayList<MainActivity>();

	@After
	public void quiet() {
		for (MainActivity main : mains)
			Link.quiet(main);
	}

	@Before
	public void accelerometer() {	// the phone's, which the shake detector listens to
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Starts the app and opens the colour tab. */
	private ThirdTabActivity colourTab() {
		MainActivity main = Link.startMain();
		mains.add(main);
		// Checking radio_button2 switches the tab. Idling lets the switch run before
		// getCurrentActivity is read.
		main.group.check(R.id.radio_button2);
		Link.idle();
		return (ThirdTabActivity) main.getCurrentActivity();
	}

	private static int current() {
		MainActivity m = defineCode.globalMainActivity;
		// Color.rgb fixes alpha at 255, so the result compares directly with the Color constants.
		return Color.rgb(m.nCurColorR, m.nCurColorG, m.nCurColorB);
	}

	/** The colour of the last circle the view draws: a colour button's fill, the wheel's centre. */
	private static int shown(View v) {
		final int[] c = { 0 };
		// Only drawCircle is recorded, and each call overwrites the last. For CircleColorView this
		// keeps the fill drawn after the ring, and for ColorPickerView the centre drawn after the
		// wheel.
		v.draw(new Canvas() {
			@Override
			public void drawCircle(float x, float y, float r, Paint p) {
				c[0] = p.getColor();
			}
		});
		return c[0];
	}

	/** A touch on the wheel at the given distance (in wheel radii) and angle (degrees, clockwise from the right). */
	private static void touch(ThirdTabActivity tab, int action, double radii, double degrees) {
		View wheel = tab.findViewById(R.id.dialog_colorPickerView);
		// Radii become pixels with the same 0.45 of the smaller side that ColorPickerView uses.
		// Screen y grows downward, so angles run clockwise: 0.7 radii at 0 degrees lands right of
		// the centre.
		double d = radii * Math.min(wheel.getWidth(), wheel.getHeight()) * 0.45, a = Math.toRadians(degrees);
		int[] at = new int[2];
		// The event goes to the root view, so the wheel's window position is added and the touch
		// passes through every parent's dispatch, as a finger's would.
		wheel.getLocationInWindow(at);
		MotionEvent e = MotionEvent.obtain(0, 0, action, (float) (at[0] + wheel.getWidth() / 2.0 + d * Math.cos(a)),
				(float) (at[1] + wheel.getHeight() / 2.0 + d * Math.sin(a)), 0);
		wheel.getRootView().dispatchTouchEvent(e);
		e.recycle();
		Link.idle();
	}

	private static AlertDialog centreTouch(ThirdTabActivity tab) {
		// DOWN inside a third of the radius calls the listener with the centre colour, which opens
		// the RGB dialog. UP does nothing in the view.
		touch(tab, MotionEvent.ACTION_DOWN, 0, 0);
		touch(tab, MotionEvent.ACTION_UP, 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String field(AlertDialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		Link.idle();
	}

	@Test
	public void wheelTouchPicksTheHueAndCentreTouchOpensTheRgbDialog() {
		ThirdTabActivity tab = colourTab();
		View wheel = tab.findViewById(R.id.dialog_colorPickerView);
		assertEquals(Color.WHITE, current());
		assertFalse(defineCode.globalMainActivity.pass_refresh_flag);
		// atan2 gives 0, so colorAt returns COLORS[0], red.
		touch(tab, MotionEvent.ACTION_DOWN, 0.7, 0);	// right of the centre: red
		assertEquals(Color.RED, current());
		assertEquals(Color.RED, shown(wheel));
		assertTrue(defineCode.globalMainActivity.pass_refresh_flag);
		// 120 degrees is 2π/3, so unit is 1/3, p = 2.0, i = 2 and f = 0, which gives exactly
		// COLORS[2], green.
		touch(tab, MotionEvent.ACTION_MOVE, 0.7, 120);	// dragged a third of a turn clockwise: green
		touch(tab, MotionEvent.ACTION_UP, 0.7, 120);
		assertEquals(Color.GREEN, current());
		assertEquals(Color.GREEN, shown(wheel));

		AlertDialog rgb = centreTouch(tab);
		assertTrue(rgb.isShowing());
		// The dialog is filled from the centre colour handed over on the centre touch, which
		// leaves current() unchanged.
		assertEquals("0", field(rgb, R.id.dialog_edit_r));
		assertEquals("255", field(rgb, R.id.dialog_edit_g));
		assertEquals("0", field(rgb, R.id.dialog_edit_b));
		assertEquals(Color.GREEN, current());
	}

	@Test
	public void touchesOffTheRingPickNothing() {
		ThirdTabActivity tab = colourTab();
		// 1.05 radii fails d <= r, so neither case of onTouchEvent acts. No dialog has yet been
		// shown in this test, so the latest is null.
		touch(tab, MotionEvent.ACTION_DOWN, 1.05, 180);	// just outside the rim
		touch(tab, MotionEvent.ACTION_UP, 1.05, 180);
		assertEquals(Color.WHITE, current());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// DOWN in the centre sets mTrackingCenter, so the MOVE onto the ring picks nothing,
		// although it opens the dialog.
		touch(tab, MotionEvent.ACTION_DOWN, 0, 0);	// a drag that starts in the centre
		touch(tab, MotionEvent.ACTION_MOVE, 0.7, 0);
		assertEquals(Color.WHITE, current());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void rgbDialogEditsAndConfirmSetsTheColour() {
		ThirdTabActivity tab = colourTab();
		touch(tab, MotionEvent.ACTION_DOWN, 0.7, 0);
		AlertDialog rgb = centreTouch(tab);
		rgb.findViewById(R.id.dialog_btn_r_sub).performClick();
		rgb.findViewById(R.id.dialog_btn_g_add).performClick();
		((EditText) rgb.findViewById(R.id.dialog_edit_b)).setText("77");
		rgb.findViewById(R.id.dialog_btn_b_add).performClick();
		// Worked through: r is 255 - 1, g is 0 + 1, and b is typed as 77 then raised by 1.
		// current() stays red until the dialog is confirmed.
		assertEquals("254", field(rgb, R.id.dialog_edit_r));
		assertEquals("1", field(rgb, R.id.dialog_edit_g));
		assertEquals("78", field(rgb, R.id.dialog_edit_b));
		assertEquals(Color.RED, current());
		click(rgb, DialogInterface.BUTTON_POSITIVE);
		assertFalse(rgb.isShowing());
		assertEquals(Color.rgb(254, 1, 78), current());
		assertEquals(Color.rgb(254, 1, 78), shown(tab.findViewById(R.id.dialog_colorPickerView)));
		// The tab reuses one dialog instance and refills it from the confirmed centre colour.
		assertSame(rgb, centreTouch(tab));		// opens again with the confirmed colour
		assertEquals("254", field(rgb, R.id.dialog_edit_r));
	}

	@Test
	public void rgbFieldsStayInRangeAndCancelKeepsTheColour() {
		ThirdTabActivity tab = colourTab();
		AlertDialog rgb = centreTouch(tab);		// white: 255 each
		EditText r = (EditText) rgb.findViewById(R.id.dialog_edit_r);
		EditText g = (EditText) rgb.findViewById(R.id.dialog_edit_g);
		// The fields clamp as they change: add at 255 stays 255, empty text reads 0, sub at 0
		// stays 0, and 300 becomes 255.
		rgb.findViewById(R.id.dialog_btn_r_add).performClick();
		assertEquals("255", r.getText().toString());
		g.setText("");
		assertEquals("0", g.getText().toString());
		rgb.findViewById(R.id.dialog_btn_g_sub).performClick();
		assertEquals("0", g.getText().toString());
		r.setText("300");
		assertEquals("255", r.getText().toString());
		click(rgb, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(rgb.isShowing());
		assertEquals(Color.WHITE, current());
	}

	private static void assertShown(int[] colours, View root, int[] ids) {
		for (int i = 0; i < ids.length; i++)
			assertEquals("button " + (i + 1), colours[i], shown(root.findViewById(ids[i])));
	}

	private static AlertDialog saveDialog(ThirdTabActivity tab) {
		tab.findViewById(R.id.save_color).performClick();
		Link.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void shortcutTapLoadsAColourAndTheSaveDialogStoresOne() {
		ThirdTabActivity tab = colourTab();
		assertShown(DEFAULTS, tab.getWindow().getDecorView(), BUTTONS);
		tab.findViewById(R.id.color_3).performClick();
		assertEquals(Color.YELLOW, current());
		assertEquals(Color.YELLOW, shown(tab.findViewById(R.id.dialog_colorPickerView)));

		AlertDialog save = saveDialog(tab);
		assertTrue(save.isShowing());
		assertShown(DEFAULTS, save.getWindow().getDecorView(), SAVE_BUTTONS);
		// Tapping a slot previews the current colour there. Confirming then copies it to the tab's
		// matching button.
		save.findViewById(R.id.save_color_8).performClick();	// the slot previews the colour to store
		assertEquals(Color.YELLOW, shown(save.findViewById(R.id.save_color_8)));
		click(save, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.YELLOW, shown(tab.findViewById(R.id.color_8)));

		int[] kept = DEFAULTS.clone();
		kept[7] = Color.YELLOW;
		// A second MainActivity reads the stored slots again: slot 8 keeps yellow and the other
		// slots keep their defaults.
		tab = colourTab();		// a new start reads the slots from SQLite
		assertShown(kept, tab.getWindow().getDecorView(), BUTTONS);
	}

	@Test
	public void recoverRestoresTheDefaultColoursEverywhere() {
		ThirdTabActivity tab = colourTab();
		touch(tab, MotionEvent.ACTION_DOWN, 0.7, 0);	// red
		AlertDialog save = saveDialog(tab);
		save.findViewById(R.id.save_color_1).performClick();
		click(save, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.RED, shown(tab.findViewById(R.id.color_1)));

		// The same save dialog reopens. Its neutral button restores the defaults in the dialog, in
		// the tab and in storage, which the fresh start below checks.
		assertSame(save, saveDialog(tab));
		click(save, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(save.isShowing());
		assertShown(DEFAULTS, save.getWindow().getDecorView(), SAVE_BUTTONS);
		assertShown(DEFAULTS, tab.getWindow().getDecorView(), BUTTONS);
		tab = colourTab();
		assertShown(DEFAULTS, tab.getWindow().getDecorView(), BUTTONS);
	}

	/** A sensor event from the accelerometer: x across the phone, plus gravity. */
	private static void shake(ThirdTabActivity tab, float x) {
		SensorManager sm = (SensorManager) tab.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Gravity sits on z, so the magnitude is sqrt(x² + 9.81²) / 9.81.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { x, 0, SensorManager.GRAVITY_EARTH })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), acc);
		Link.idle();
	}

	@Test
	public void aShakePutsANewColourInTheCentre() {
		ThirdTabActivity tab = colourTab();
		// sqrt(64 + 96.2) / 9.81 is about 1.29 g, below 2.5. It does not count, so mLastShakeTime
		// keeps its start value and the 40 shake below is not held back.
		shake(tab, 8);		// about 1.3 g: no shake
		assertEquals(Color.WHITE, current());
		shake(tab, 40);
		// The new colour is not fixed, so the test checks only that it differs from white and that
		// the centre paints what current() reports.
		assertNotEquals(Color.WHITE, current());
		assertEquals(current(), shown(tab.findViewById(R.id.dialog_colorPickerView)));
	}
}
