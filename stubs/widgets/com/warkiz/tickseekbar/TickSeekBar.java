// Stand-in for TickSeekBar of the TickSeekBar library (com.warkiz.tickseekbar), which no package
// registry serves. Only the members the app calls: a seek bar whose thumb snaps to evenly spaced
// ticks and which reports dragging to an OnSeekChangeListener. It reads no XML attributes; the
// range is fixed at 0..100 with 6 ticks (0, 20, ..., 100), the one use the app makes of it.
package com.warkiz.tickseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Each touch is turned into the tick nearest its x, which is kept in thumbPosition. A drag starts
 * with onStartTrackingTouch on down and ends with onStopTrackingTouch on up or cancel. In between,
 * the bar redraws and calls onSeeking only when the tick index changes, with progress worked out
 * from that index; for example, tick 3 gives 0 + 100 * 3 / 5 = 60.
 */
public class TickSeekBar extends View {
    private static final int MIN = 0;
    private static final int MAX = 100;
    private static final int TICKS_COUNT = 6;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float tickRadius;
    private int thumbPosition;
    private OnSeekChangeListener listener;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        tickRadius = 4 * density;
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(3 * density);
        TypedValue value = new TypedValue();
        boolean isColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        activePaint.setColor(isColor ? value.data : 0xFF757575);
        activePaint.setStrokeWidth(3 * density);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float tickX(int tick) {
        return trackStart() + (trackEnd() - trackStart()) * tick / (TICKS_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        canvas.drawLine(trackStart(), y, tickX(thumbPosition), y, activePaint);
        for (int i = 0; i < TICKS_COUNT; i++) {
            canvas.drawCircle(tickX(i), y, tickRadius, i <= thumbPosition ? activePaint : trackPaint);
        }
        canvas.drawCircle(tickX(thumbPosition), y, thumbRadius, activePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    seekTo(event.getX());
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the thumb to the tick nearest to x and tells the listener if the tick changed. */
    private void seekTo(float x) {
        float fraction = (x - trackStart()) / (trackEnd() - trackStart());
        int tick = Math.round(Math.max(0f, Math.min(1f, fraction)) * (TICKS_COUNT - 1));
        if (tick == thumbPosition) {
            return;
        }
        thumbPosition = tick;
        invalidate();
        if (listener != null) {
            SeekParams seekParams = new SeekParams();
            seekParams.thumbPosition = tick;
            seekParams.progress = MIN + (MAX - MIN) * tick / (TICKS_COUNT - 1);
            listener.onSeeking(seekParams);
        }
    }
}
