/*
 * Launches the app in Robolectric against the shop server and follows the splash into
 * MainActivity. It then selects each of the four bottom tabs in turn and saves a 1080×1920 PNG of
 * the window for each tab. NATIVE graphics mode makes drawing onto the Canvas produce real pixels.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): launches SplashActivity against the stand-in server, follows it to MainActivity
 * and writes what each bottom tab shows to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTest {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops waiting once the splash has started something or is finishing.
        waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
        // Peeking leaves the intent in the queue.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        File dir = new File("target/screens");
        dir.mkdirs();
        int[] tabs = {R.id.nav_home, R.id.nav_category, R.id.nav_cart, R.id.nav_profile};
        String[] names = {"home", "category", "cart", "profile"};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            // Each tab gets a fixed three seconds of looper idling, so its content has time to
            // load before it is drawn.
            long until = System.currentTimeMillis() + 3000;
            waitUntil(() -> System.currentTimeMillis() > until);
            assertEquals(tabs[i], nav.getSelectedItemId());
            View root = main.getWindow().getDecorView();
            // Measuring and laying out at an exact size is needed before draw(), or the views have
            // no size to draw into.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, names[i] + ".png"))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
