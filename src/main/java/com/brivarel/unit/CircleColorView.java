package com.brivarel.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round colour button: a filled circle of its colour inside a ring drawable.
 */
public class CircleColorView extends View {
	private int a = 255, r = 0, g = 0, b = 0;
	private Drawable ring = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleColorView(Context context) {
		super(context);
	}

	public CircleColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int a, int r, int g, int b) {
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
		invalidate();
	}

	// color[0..3] = r, g, b, a
	public void getColor(int[] color) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
	}

	// the ring around the colour on the tab
	public void setForeground(int drawableId) {
		ring = getResources().getDrawable(drawableId);
		invalidate();
	}

	// the ring around the colour in the save-colour dialog
	public void setDialogForeground(int drawableId) {
		setForeground(drawableId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		// the ring fills the view, the colour covers its inner 80%, so a solid ring shape
		// still shows as a border
		if (ring != null) {
			int s = Math.min(w, h);
			ring.setBounds((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
			ring.draw(canvas);
		}
		paint.setColor(Color.argb(a, r, g, b));
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) * 0.4f, paint);
	}
}
