// Stand-in for CrystalRangeSeekbar of the CrystalRangeSeekbar library
// (com.crystal.crystalrangeseekbar), which no package registry serves. Only the members the app
// calls: a bar with two thumbs selecting a whole-number range between a min and a max, optionally
// in steps. The bounds and the step take effect at once; the start values of the thumbs take
// effect on apply(). The change listener hears every change (and the current range when it is
// set and on apply()); the final-value listener hears the range when a thumb is let go.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float steps = -1f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    // The thumb being dragged: 0 none, 1 the min thumb, 2 the max thumb.
    private int pressedThumb;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(4 * density);
        TypedValue value = new TypedValue();
        boolean isColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        activePaint.setColor(isColor ? value.data : 0xFF757575);
        activePaint.setStrokeWidth(4 * density);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        notifyChange();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    /**
     * The setters here return void, unlike the CrystalRangeSeekbar library, whose setters return
     * the bar itself so calls can be chained before apply().
     */
    public void setMinValue(float value) {
        minValue = value;
        clampSelection();
    }

    public void setMaxValue(float value) {
        maxValue = value;
        clampSelection();
    }

    /** Values snap to min + k * step; a step of zero or less means no snapping. */
    public void setSteps(float value) {
        steps = value;
    }

    public void setMinStartValue(float value) {
        minStartValue = value;
    }

    public void setMaxStartValue(float value) {
        maxStartValue = value;
    }

    /** Puts both thumbs at their start values. */
    public void apply() {
        selectedMin = snap(minStartValue);
        selectedMax = Math.max(selectedMin, snap(maxStartValue));
        invalidate();
        notifyChange();
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    private float snap(float value) {
        if (steps > 0) {
            value = minValue + Math.round((value - minValue) / steps) * steps;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private void clampSelection() {
        selectedMin = Math.max(minValue, Math.min(maxValue, selectedMin));
        selectedMax = Math.max(selectedMin, Math.min(maxValue, selectedMax));
        invalidate();
    }

    private void notifyChange() {
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(float value) {
        float span = maxValue - minValue;
        return trackStart() + (span <= 0 ? 0 : (value - minValue) / span) * (trackEnd() - trackStart());
    }

    private float xToValue(float x) {
        float fraction = (x - trackStart()) / (trackEnd() - trackStart());
        return minValue + Math.max(0f, Math.min(1f, fraction)) * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        canvas.drawLine(minX, y, maxX, y, activePaint);
        canvas.drawCircle(minX, y, thumbRadius, activePaint);
        canvas.drawCircle(maxX, y, thumbRadius, activePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit at one spot, the side of the touch decides.
                float minDistance = Math.abs(x - valueToX(selectedMin));
                float maxDistance = Math.abs(x - valueToX(selectedMax));
                if (minDistance < maxDistance || (minDistance == maxDistance && x < valueToX(selectedMin))) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = 2;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveThumb(x);
                }
                pressedThumb = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the pressed thumb to x (snapped, not past the other thumb), telling of any change. */
    private void moveThumb(float x) {
        float value = snap(xToValue(x));
        if (pressedThumb == 1) {
            value = Math.min(value, selectedMax);
            if (value == selectedMin) {
                return;
            }
            selectedMin = value;
        } else if (pressedThumb == 2) {
            value = Math.max(value, selectedMin);
            if (value == selectedMax) {
                return;
            }
            selectedMax = value;
        } else {
            return;
        }
        invalidate();
        notifyChange();
    }
}
