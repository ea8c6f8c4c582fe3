/*
 * Draws a colour picker made of two linked GradientView instances. A view given a brightness view
 * is the top field: a touch turns x into hue and y into saturation, reports the fully bright
 * colour to its own listener, then hands hue and saturation to the bottom view. A view without one
 * is the bottom bar: x becomes brightness, and its listener receives the whole colour. Each view
 * keeps its state in mHsv, and every change redraws the view before calling the listener.
 */
package com.telvotec.autumnclockweatherwidget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One half of the font colour picker. The top view (given setBrightnessGradientView) shows a
 * hue (x) / saturation (y) field and hands the picked hue and saturation to the bottom view; the
 * bottom view shows a brightness bar for them and reports the resulting colour to its listener.
 */
public class GradientView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    /**
     * Seven stops that end on red again, so the left edge is hue 0 and the right edge wraps round
     * to hue 360.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFF0000};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue, saturation and value, in the form Color.colorToHSV and HSVToColor use; it starts as
     * white.
     */
    private final float[] mHsv = {0f, 0f, 1f};
    private GradientView mBrightnessView;
    private OnColorChangedListener mListener;

    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPointerPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBrightnessGradientView(GradientView view) {
        mBrightnessView = view;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** Places the pointer on the colour; the top view also pushes it to the bottom view. */
    public void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        if (mBrightnessView != null) {
            // The top field shows only hue and saturation, so its own value is forced to 1, while
            // the bottom view keeps the colour's real brightness.
            mHsv[2] = 1f;
            mBrightnessView.setColor(color);
        }
        changed();
    }

    private void setHueSaturation(float hue, float saturation) {
        mHsv[0] = hue;
        mHsv[1] = saturation;
        changed();
    }

    private void changed() {
        invalidate();
        if (mListener != null)
            mListener.onColorChanged(this, Color.HSVToColor(mHsv));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
            return true;
        // Stops a scrolling parent from taking over the drag.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Math.max(1, ...) avoids dividing by zero before layout, and clamp keeps drags past the
        // edges within 0..1.
        float x = clamp(event.getX() / Math.max(1, getWidth()));
        float y = clamp(event.getY() / Math.max(1, getHeight()));
        if (mBrightnessView != null) {
            // For example, a touch at x 0.5 and y 0.25 gives hue 179.95 and saturation 0.75; the
            // factor 359.9 keeps the right edge just below 360.
            mHsv[0] = x * 359.9f;
            mHsv[1] = 1f - y;
            changed();
            // The top view reports first, then the bottom view's listener gets the colour with the
            // bottom view's own brightness.
            mBrightnessView.setHueSaturation(mHsv[0], mHsv[1]);
        } else {
            mHsv[2] = x;
            changed();
        }
        return true;
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0)
            return;
        float px, py;
        if (mBrightnessView != null) {
            // Hue runs left to right; a white overlay fades saturation out towards the bottom.
            mPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, mPaint);
            // This gradient runs from transparent to opaque white, so the bottom row is saturation
            // 0, which the pointer's y below mirrors.
            mPaint.setShader(new LinearGradient(0, 0, 0, h, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, mPaint);
            px = mHsv[0] / 360f * w;
            py = (1f - mHsv[1]) * h;
        } else {
            int full = Color.HSVToColor(new float[]{mHsv[0], mHsv[1], 1f});
            mPaint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, mPaint);
            px = mHsv[2] * w;
            py = h / 2f;
        }
        // The pointer radius is 8 dp: at density 2 that is 16 px, drawn as an 8 px black ring with
        // a 4 px white ring on top.
        float r = 8 * getResources().getDisplayMetrics().density;
        mPointerPaint.setStrokeWidth(r / 2);
        mPointerPaint.setColor(Color.BLACK);
        canvas.drawCircle(px, py, r, mPointerPaint);
        mPointerPaint.setStrokeWidth(r / 4);
        mPointerPaint.setColor(Color.WHITE);
        canvas.drawCircle(px, py, r, mPointerPaint);
    }
}
