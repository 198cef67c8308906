/*
 * Robolectric tests of SplashActivity against the shop server that ShopTest provides. When the
 * options load, the splash finishes and starts MainActivity. With showUpdateDialog set and an
 * update version given, it shows a dialog: a forced one has no cancel button and no way past,
 * while an optional one can be cancelled to go on. With the server stopped, it only shows a toast.
 * The server object is shared by the whole class, so tests that change its options set them back
 * at the end.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class SplashTest extends ShopTest {

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void optionsLoadedOpenMainActivity() {
        // A null intent launches the splash as the launcher would.
        SplashActivity splash = launch(null);
        waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app().getAppOptions().sliders);
    }

    @Test
    public void forcedUpdateHasNoWayPast() {
        // The server's options are changed before launch because the splash reads them when it
        // starts.
        server.options().addProperty("showUpdateDialog", true);
        server.setUpdateVersion(5, true);
        SplashActivity splash = launch(null);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced update hides the negative button and makes the dialog not cancelable. Its
        // neutral button leaves through an ACTION_VIEW intent rather than going on to
        // MainActivity.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // Puts the shared option back so the next test sees no dialog.
        server.options().addProperty("showUpdateDialog", false);
    }

    @Test
    public void optionalUpdateCancelGoesOn() {
        server.options().addProperty("showUpdateDialog", true);
        server.setUpdateVersion(5, false);
        SplashActivity splash = launch(null);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        server.options().addProperty("showUpdateDialog", false);
    }

    @Test
    public void serverErrorLeavesToast() throws Exception {
        // With the server stopped, the splash must stay open and start nothing. The finally block
        // starts a new server, read fresh from the seed, so later tests in the class still have
        // one.
        server.stop();
        try {
            SplashActivity splash = launch(null);
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertFalse(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server = ShopServer.start(port());
        }
    }
}
