package com.brivarel.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivarel.define.defineCode;

/**
 * A colour wheel with a centre circle showing the chosen colour. The wheel's hue goes clockwise
 * from red at the right of the centre: red, yellow, green, cyan, blue, magenta, every 60 degrees.
 * The wheel's radius is 45% of the smaller side, the centre's a third of that.
 */
public class ColorPickerView extends View {
	private static final int[] COLORS = new int[] { 0xFFFF0000, 0xFFFFFF00,
			0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	private int mWidth = 0, mHeight = 0;
	private int mCenterColor = Color.WHITE;
	private boolean mTrackingCenter = false;
	private Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener mListener = null;

	public interface OnColorChangedListener {
		void colorChanged(int color, boolean centertouch);
	}

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	// the colour the centre starts with
	public void setmInitialColor(int color) {
		mCenterColor = color;
		invalidate();
	}

	/**
	 * Paints the centre. A new colour becomes the colour to test (nCurColorR/G/B) and raises
	 * pass_refresh_flag for the auto-save loop.
	 */
	public void setCenterColor(int color) {
		mCenterColor = color;
		invalidate();
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		if (defineCode.globalMainActivity.nCurColorR != r
				|| defineCode.globalMainActivity.nCurColorG != g
				|| defineCode.globalMainActivity.nCurColorB != b) {
			defineCode.globalMainActivity.pass_refresh_flag = true;
			defineCode.globalMainActivity.nCurColorR = r;
			defineCode.globalMainActivity.nCurColorG = g;
			defineCode.globalMainActivity.nCurColorB = b;
		}
	}

	public void setListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) * 0.45f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		mWheelPaint.setShader(new SweepGradient(cx, cy, COLORS, null));
		canvas.drawCircle(cx, cy, r, mWheelPaint);
		mCenterPaint.setColor(mCenterColor);
		canvas.drawCircle(cx, cy, r / 3, mCenterPaint);
	}

	// the wheel's colour at angle (radians, clockwise from the right)
	private int colorAt(double angle) {
		double unit = angle / (2 * Math.PI);
		if (unit < 0) {
			unit += 1;
		}
		double p = unit * (COLORS.length - 1);
		int i = (int) p;
		if (i >= COLORS.length - 1) {
			return COLORS[COLORS.length - 1];
		}
		double f = p - i;
		int c0 = COLORS[i], c1 = COLORS[i + 1];
		return Color.rgb(mix(Color.red(c0), Color.red(c1), f),
				mix(Color.green(c0), Color.green(c1), f),
				mix(Color.blue(c0), Color.blue(c1), f));
	}

	private int mix(int s, int d, double f) {
		return (int) Math.round(s + (d - s) * f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		double d = Math.sqrt(dx * dx + dy * dy);
		float r = radius();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// a drag on the wheel is ours, not the scrolling tab's
			getParent().requestDisallowInterceptTouchEvent(true);
			// a touch in the centre hands the centre colour on (the RGB dialog)
			mTrackingCenter = d <= r / 3;
			if (mTrackingCenter) {
				if (mListener != null) {
					mListener.colorChanged(mCenterColor, true);
				}
				break;
			}
			// not the centre: on, as a move
		case MotionEvent.ACTION_MOVE:
			// a touch on the wheel picks its colour into the centre
			if (!mTrackingCenter && d > r / 3 && d <= r) {
				int color = colorAt(Math.atan2(dy, dx));
				setCenterColor(color);
				if (mListener != null) {
					mListener.colorChanged(color, false);
				}
			}
			break;
		}
		return true;
	}
}
