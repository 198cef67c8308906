// Stand-in for the DilatingDotsProgressBar widget library (com.zl.reik:dilatingdotsprogressbar),
// which no package registry serves. Only the members the app calls: a view drawing a row of dots
// that grow and shrink in turn while it is shown, with show/hide methods.
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DilatingDotsProgressBar extends View {
    /**
     * Dot count, size, spacing and timing are fixed here; this stub reads no XML attributes,
     * unlike the library, which lets layouts set them.
     */
    private static final int DOT_COUNT = 3;
    private static final long CYCLE_MILLIS = 1200;
    private static final long FRAME_MILLIS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float maxRadius;
    private final float spacing;

    public DilatingDotsProgressBar(Context context) {
        this(context, null);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        maxRadius = 6 * density;
        spacing = 6 * density;
        TypedValue value = new TypedValue();
        boolean isColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        paint.setColor(isColor ? value.data : 0xFF757575);
    }

    /** Shows the dots at once. */
    public void showNow() {
        setVisibility(VISIBLE);
        invalidate();
    }

    /** Hides the dots at once. */
    public void hideNow() {
        setVisibility(GONE);
    }

    /** Same as showNow(): this stand-in has no start delay. */
    public void show() {
        showNow();
    }

    /** Same as hideNow(): this stand-in has no minimum show time. */
    public void hide() {
        hideNow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(DOT_COUNT * 2 * maxRadius + (DOT_COUNT - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(2 * maxRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = DOT_COUNT * 2 * maxRadius + (DOT_COUNT - 1) * spacing;
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + maxRadius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot swells and shrinks once per cycle, a third of a cycle after the previous one.
            double phase = ((now + i * CYCLE_MILLIS / DOT_COUNT) % CYCLE_MILLIS) / (double) CYCLE_MILLIS;
            float grow = (float) Math.max(0, Math.sin(phase * 2 * Math.PI));
            canvas.drawCircle(startX + i * (2 * maxRadius + spacing), centerY, radius + (maxRadius - radius) * grow, paint);
        }
        if (getVisibility() == VISIBLE) {
            // About ten frames a second is enough for the swelling to be seen.
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
