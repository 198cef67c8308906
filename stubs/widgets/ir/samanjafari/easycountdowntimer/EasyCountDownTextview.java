// Stand-in for EasyCountDownTextview of the easycountdowntimer library
// (ir.samanjafari.easycountdowntimer), which no package registry serves. Only the members the app
// calls: a text view that counts down to a given time (or over a fixed span), shows the time left
// as [days:][hours:]minutes:seconds, and reports each second and the end to a CountDownInterface.
package ir.samanjafari.easycountdowntimer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;
import java.util.Locale;

public class EasyCountDownTextview extends AppCompatTextView {
    // This stand-in reads no XML attributes, so startTimer() counts over this span (two minutes)
    // until startTimer(Calendar) sets another.
    private static final long DEFAULT_DURATION_MILLIS = 2 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long durationMillis = DEFAULT_DURATION_MILLIS;
    private long endElapsed;
    private boolean running;
    private CountDownInterface listener;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public EasyCountDownTextview(Context context) {
        this(context, null);
    }

    public EasyCountDownTextview(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EasyCountDownTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showTime(durationMillis);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setOnTick(CountDownInterface countDownInterface) {
        listener = countDownInterface;
    }

    /** Counts down from now to the given time; a time already past ends the count at once. */
    public void startTimer(Calendar expireTime) {
        durationMillis = expireTime.getTimeInMillis() - System.currentTimeMillis();
        startTimer();
    }

    /** (Re)starts the count over the whole span. */
    public void startTimer() {
        handler.removeCallbacks(tickRunnable);
        endElapsed = SystemClock.elapsedRealtime() + durationMillis;
        running = true;
        tick();
    }

    private void tick() {
        long left = endElapsed - SystemClock.elapsedRealtime();
        if (left <= 0) {
            running = false;
            showTime(0);
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        showTime(left);
        if (listener != null) {
            listener.onTick(left);
        }
        // The next tick comes when the shown second changes.
        long untilNextSecond = left % 1000;
        if (isAttachedToWindow()) {
            handler.postDelayed(tickRunnable, untilNextSecond == 0 ? 1000 : untilNextSecond);
        }
    }

    private void showTime(long millis) {
        long seconds = (millis + 999) / 1000;
        long days = seconds / 86400;
        long hours = seconds / 3600 % 24;
        long minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (days > 0) {
            setText(String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, minutes, seconds));
        } else if (hours > 0) {
            setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticking pauses while the view is off the window (e.g. a recycled list row) and catches
        // up here, since the end time is fixed.
        if (running) {
            handler.removeCallbacks(tickRunnable);
            tick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }
}
