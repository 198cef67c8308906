package com.ixmera.android.digikalatheme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Runs a test class against a fresh stand-in shop server on the port that R.string.api_url names (-Dshop.port). */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    /**
     * One server serves every test of a class, so state a test changes in it lasts until the class
     * ends, unless the test puts it back.
     */
    protected static ShopServer server;

    @Before
    public void startServer() throws Exception {
        // This is in @Before, not @BeforeClass, because port() reads the app's resources, and
        // Robolectric gives the application only around each test.
        if (server == null)
            server = ShopServer.start(port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so the next test class starts a new server with state freshly read from the
        // seed.
        server = null;
    }

    /** The port of R.string.api_url, the shop server on this machine. */
    protected static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the tasks posted to the main looper, where the app's network callbacks land.
            // The sleep below gives the server's threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the condition stays false for the full ten seconds.
        fail("condition not met in time");
    }
}
