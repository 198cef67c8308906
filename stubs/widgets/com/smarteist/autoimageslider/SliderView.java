// Stand-in for SliderView of the smarteist auto image slider library
// (com.github.smarteist:autoimageslider), which no package registry serves. Only the members the app
// calls: a ViewPager that pages through a SliderViewAdapter, moves on to the next page every few
// seconds once auto cycling is started, and draws a row of page indicator dots over its bottom.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {
    private static final long SCROLL_TIME_MILLIS = 4000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorRadius;
    private SliderViewAdapter<?> adapter;
    private boolean autoCycling;

    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < count ? next : 0, next < count);
            }
            handler.postDelayed(this, SCROLL_TIME_MILLIS);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorRadius = 3 * getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        adapter = sliderAdapter;
        viewPager.setAdapter(sliderAdapter);
        sliderAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
        invalidate();
    }

    /** Moves to the next page every few seconds, wrapping from the last page to the first. */
    public void startAutoCycle() {
        autoCycling = true;
        handler.removeCallbacks(cycleRunnable);
        if (isAttachedToWindow()) {
            handler.postDelayed(cycleRunnable, SCROLL_TIME_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycling) {
            handler.removeCallbacks(cycleRunnable);
            handler.postDelayed(cycleRunnable, SCROLL_TIME_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycleRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return;
        }
        float gap = indicatorRadius * 3;
        float startX = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() - indicatorRadius * 4;
        for (int i = 0; i < count; i++) {
            // A white dot with a dark rim shows on light and dark images; the current page is solid.
            indicatorPaint.setStyle(Paint.Style.FILL);
            indicatorPaint.setColor(i == viewPager.getCurrentItem() ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(startX + i * gap, y, indicatorRadius, indicatorPaint);
            indicatorPaint.setStyle(Paint.Style.STROKE);
            indicatorPaint.setColor(0x66000000);
            canvas.drawCircle(startX + i * gap, y, indicatorRadius, indicatorPaint);
        }
    }
}
