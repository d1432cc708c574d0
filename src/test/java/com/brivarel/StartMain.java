/*
 * Smoke test of start-up and drawing. It builds MainActivity through its full lifecycle, draws the
 * window into a bitmap in native graphics mode so real pixels are produced, and writes a PNG. It
 * asserts nothing: it fails only if start-up, layout or drawing throws, or if the file cannot be
 * written.
 */
package com.brivarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivarel.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app (MainActivity) under Robolectric and saves its first screen to target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		// The window is measured and laid out at 480x800 so that its size matches the bitmap it is
		// drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// try-with-resources closes the stream even if compress throws. The target directory must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
