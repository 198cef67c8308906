package app.ui;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Small view helpers for the search screen's overlay pages.
 */
public class ViewUtils {

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        // GONE, not INVISIBLE, so the hidden page takes up no layout space.
        view.setVisibility(View.GONE);
    }

    /**
     * Lets the user scroll the view again.
     */
    public static void enableScrolling(NestedScrollView scrollView) {
        scrollView.setOnTouchListener(null);
    }

    /**
     * Stops the view from taking scroll gestures, e.g. while a page is shown over it.
     */
    public static void disableScrolling(NestedScrollView scrollView) {
        // Returning true consumes every touch before the scroll view can handle it.
        scrollView.setOnTouchListener((v, event) -> true);
    }
}
