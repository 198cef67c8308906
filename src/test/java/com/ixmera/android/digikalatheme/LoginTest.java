/*
 * Exercises the profile tab's sign-in and sign-up flows against the local shop server: email and
 * password, SMS-confirmed sign-up, phone sign-in, the field checks, password reset, and what
 * happens when the server is stopped or the screen is left mid-request. Results are read from the
 * latest toast, the fragment on top of the profile tab's nav host, and the token SessionManager
 * stores. The server options smsOpt and advanceLogin choose which form the login fragment shows.
 * The confirmation screen is built from the intent MainActivity started, and its result is handed
 * back through receiveResult.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.ResetPasswordActivity;
import com.ixmera.android.digikalatheme.views.activities.SettingsActivity;
import com.ixmera.android.digikalatheme.views.activities.SmsConfirmationActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;
import com.ixmera.android.digikalatheme.views.ui.profile.LoginFragment;
import com.ixmera.android.digikalatheme.views.ui.profile.ProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ui.SessionManager;
import app.ui.ShopUtils;
import shopserver.ShopServer;

public class LoginTest extends ShopTest {

    private MainActivity main;

    @After
    public void resetOptions() {
        server.options().addProperty("smsOpt", false);
        server.options().addProperty("advanceLogin", false);
    }

    /** Starts the app as its launcher does and shows the profile tab. */
    private Fragment openProfileTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_profile);
        // Switching tabs runs through the main looper; idling it lets the tab's navigation finish
        // before shown() reads the top fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private Fragment shown() {
        // Same lookup as HomeTest's, fixed to the profile tab: the primary navigation fragment of
        // its NavHostFragment is either the login or the profile screen.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_profile);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) f.requireView().findViewById(id)).setText(text);
    }

    private static void click(Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
    }

    private static String str(int id) {
        // Resolves a string resource so client-side messages are compared against the app's own
        // text rather than copies of it.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String token() {
        // Reads the stored token through a fresh SessionManager; the tests treat an empty token as
        // signed out.
        return new SessionManager(RuntimeEnvironment.getApplication()).getToken();
    }

    private void waitForToast(String text) {
        // Matches only the latest toast's text, so a toast with the same text left over from
        // earlier satisfies the wait at once; that is why phoneSignIn resets ShadowToast before
        // asking for a resend.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpThenSignInWithTheSameEmailReachesProfile() {
        Fragment login = openProfileTab();
        // Switches the form to sign-up, where the repeated password is also filled and checked.
        click(login, R.id.switch_btn);
        type(login, R.id.email_et, "new@example.com");
        type(login, R.id.pass_et, "new12345");
        type(login, R.id.repeatPass_et, "new12345");
        click(login, R.id.login_btn);
        waitUntil(() -> shown() instanceof ProfileFragment);
        // Sign-up alone stores a token and opens the profile screen.
        String signUpToken = token();
        assertFalse(signUpToken.isEmpty());

        // Logging out must bring the profile tab back to LoginFragment, and the second sign-in
        // must store a new, different token.
        ShopUtils.logout(RuntimeEnvironment.getApplication());
        login = openProfileTab();
        assertTrue(login instanceof LoginFragment);
        type(login, R.id.email_et, "new@example.com");
        type(login, R.id.pass_et, "new12345");
        click(login, R.id.login_btn);
        waitUntil(() -> shown() instanceof ProfileFragment);
        assertEquals(str(R.string.login_done), ShadowToast.getTextOfLatestToast());
        assertFalse(token().isEmpty());
        assertFalse(token().equals(signUpToken));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        Fragment login = openProfileTab();
        type(login, R.id.email_et, "demo@example.com");
        type(login, R.id.pass_et, "wrong");
        click(login, R.id.login_btn);
        waitForToast("wrong credentials");
        assertTrue(shown() instanceof LoginFragment);
        // A rejected sign-in shows the server's message, keeps LoginFragment on top and stores no
        // token.
        assertEquals("", token());
    }

    @Test
    public void eachFieldCheckShowsItsMessageAndSendsNothing() {
        // With smsOpt on, the sign-up form also needs a phone number, which makes the phone check
        // the last one reached below.
        server.options().addProperty("smsOpt", true);
        Fragment login = openProfileTab();
        View progress = login.requireView().findViewById(R.id.button_progress);
        // The checks run in a fixed order: empty email, email format, empty password, password and
        // repeat match, then phone; each failing check shows its own toast and stops there.
        click(login, R.id.login_btn);
        assertEquals(str(R.string.email_cant_be_empty), ShadowToast.getTextOfLatestToast());
        // The email address here is one the format check rejects.
        type(login, R.id.email_et, "demo@example");
        type(login, R.id.pass_et, "demo1234");
        click(login, R.id.login_btn);
        assertEquals(str(R.string.email_is_not_valid), ShadowToast.getTextOfLatestToast());
        type(login, R.id.email_et, "demo@example.com");
        type(login, R.id.pass_et, "");
        click(login, R.id.login_btn);
        assertEquals(str(R.string.pass_cant_be_empty), ShadowToast.getTextOfLatestToast());
        click(login, R.id.switch_btn);
        type(login, R.id.pass_et, "abc12345");
        type(login, R.id.repeatPass_et, "abc1234");
        click(login, R.id.login_btn);
        assertEquals(str(R.string.pass_and_repeat_not_match), ShadowToast.getTextOfLatestToast());
        type(login, R.id.repeatPass_et, "abc12345");
        click(login, R.id.login_btn);
        assertEquals(str(R.string.phone_cant_be_empty), ShadowToast.getTextOfLatestToast());
        // No check sent a request, so the button's progress never showed and no activity was
        // started.
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void smsSignUpReturnsTheTokenThroughTheConfirmationScreen() {
        server.options().addProperty("smsOpt", true);
        Fragment login = openProfileTab();
        click(login, R.id.switch_btn);
        // In sign-up mode with smsOpt on, the phone input is shown.
        assertEquals(View.VISIBLE, login.requireView().findViewById(R.id.phoneInputLyt).getVisibility());
        type(login, R.id.email_et, "sms@example.com");
        type(login, R.id.pass_et, "sms12345");
        type(login, R.id.repeatPass_et, "sms12345");
        type(login, R.id.phone_et, "09127777777");
        click(login, R.id.login_btn);
        // Peeking leaves the recorded start in place, so the next line can still take it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sent = shadowOf(main).getNextStartedActivity();
        // The confirmation screen is told the flow by the "mode" extra: 1 for this SMS sign-up, 0
        // for the phone sign-in below.
        assertEquals(1, sent.getIntExtra("mode", -1));
        SmsConfirmationActivity sms = Robolectric.buildActivity(SmsConfirmationActivity.class, sent).setup().get();
        EditText code = sms.findViewById(R.id.code_et);
        code.setText("111111");
        sms.findViewById(R.id.confirm_btn).performClick();
        // A rejected code shows the server message and leaves the confirmation screen open.
        waitForToast("wrong code");
        assertFalse(sms.isFinishing());
        code.setText("123456");
        sms.findViewById(R.id.confirm_btn).performClick();
        waitUntil(sms::isFinishing);
        // A correct code finishes the screen with result code 11 and a result intent carrying the
        // token.
        assertEquals(11, shadowOf(sms).getResultCode());
        Intent result = shadowOf(sms).getResultIntent();
        // Handing the result to MainActivity, as the system would on return, must bring up
        // ProfileFragment and store the token from the "token" extra.
        shadowOf(main).receiveResult(sent, 11, result);
        waitUntil(() -> shown() instanceof ProfileFragment);
        assertEquals(result.getStringExtra("token"), token());
        assertFalse(token().isEmpty());
    }

    @Test
    public void phoneSignInReturnsTheTokenThroughTheConfirmationScreen() {
        server.options().addProperty("advanceLogin", true);
        Fragment login = openProfileTab();
        // With advanceLogin on, the email input is hidden and the phone number is the only field
        // checked.
        assertEquals(View.GONE, login.requireView().findViewById(R.id.emailInputLyt).getVisibility());
        click(login, R.id.login_btn);
        assertEquals(str(R.string.phone_cant_be_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_et, "09120000000");
        click(login, R.id.login_btn);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("code sent", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, sent.getIntExtra("mode", -1));
        SmsConfirmationActivity sms = Robolectric.buildActivity(SmsConfirmationActivity.class, sent).setup().get();
        View confirm = sms.findViewById(R.id.confirm_btn);
        EditText code = sms.findViewById(R.id.code_et);
        code.setText("123456");
        // Confirm is clickable only while the code has six digits; with five it is not, and
        // clicking it starts no request, so the loading bar stays hidden.
        assertTrue(confirm.isClickable());
        code.setText("12345");
        assertFalse(confirm.isClickable());
        confirm.performClick();
        assertEquals(View.GONE, sms.findViewById(R.id.loadingPb).getVisibility());

        View timer = sms.findViewById(R.id.resend_code_timer);
        View resend = sms.findViewById(R.id.resend_code_btn);
        assertEquals(View.GONE, resend.getVisibility());
        // Three simulated minutes run out the resend timer, which hides the timer and shows the
        // resend button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Clears old toasts so the wait below sees the "code sent" toast from the resend, not the
        // one from the first request.
        ShadowToast.reset();
        resend.performClick();
        waitForToast("code sent");
        // Resending restarts the timer and hides the resend button again.
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.GONE, resend.getVisibility());

        code.setText("123456");
        confirm.performClick();
        waitUntil(sms::isFinishing);
        assertEquals(11, shadowOf(sms).getResultCode());
        shadowOf(main).receiveResult(sent, 11, shadowOf(sms).getResultIntent());
        waitUntil(() -> shown() instanceof ProfileFragment);
        // The user name is filled after ProfileFragment appears, so it is waited on rather than
        // read once.
        waitUntil(() -> "demo".equals(((TextView) shown().requireView().findViewById(R.id.user_name)).getText().toString()));
    }

    @Test
    public void resetRequestShowsTheServerAnswerAndTermsOpenSettings() {
        Fragment login = openProfileTab();
        click(login, R.id.terms_btn);
        // The terms button opens SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.forgot_pass_btn);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), sent.getComponent().getClassName());
        // The reset screen applies the same empty and format checks locally before any request,
        // then shows the server's answer for an unknown and a known address.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, sent).setup().get();
        EditText email = reset.findViewById(R.id.email_et);
        View submit = reset.findViewById(R.id.submitBtn);
        submit.performClick();
        assertEquals(str(R.string.email_cant_be_empty), ShadowToast.getTextOfLatestToast());
        email.setText("demo@");
        submit.performClick();
        assertEquals(str(R.string.email_is_not_valid), ShadowToast.getTextOfLatestToast());
        email.setText("nobody@example.com");
        submit.performClick();
        waitForToast("no such user");
        email.setText("demo@example.com");
        submit.performClick();
        waitForToast("reset link sent");
    }

    @Test
    public void phoneSignInWithoutTheServerEndsWithTheConnectionError() throws Exception {
        server.options().addProperty("advanceLogin", true);
        Fragment login = openProfileTab();
        type(login, R.id.phone_et, "09120000000");
        // The server is stopped and the field cleared before the tap, so the request fails to
        // connect; startServer brings a server back for later tests.
        server.stop();
        server = null;
        click(login, R.id.login_btn);
        waitForToast(str(R.string.connection_error));
        // After the connection error the button's progress must be hidden again.
        assertEquals(View.GONE, ((LoginFragment) login).buttonProgress.getVisibility());
        startServer();
    }

    @Test
    public void aResetRequestWithoutReplyGivesTheButtonBack() throws Exception {
        // Built without an intent, because this test uses only the email field and submit button.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.email_et)).setText("demo@example.com");
        View submit = reset.findViewById(R.id.submitBtn);
        server.stop();
        try {
            submit.performClick();
            waitForToast(str(R.string.connection_error));
            // After the connection error the submit button must be clickable again so the user can
            // retry.
            assertTrue(submit.isClickable());
        } finally {
            // Restarts a server on the same port whether or not the checks passed, so later tests
            // can still reach it.
            server = ShopServer.start(port());
        }
    }

    @Test
    public void leavingDuringASignInRequestIsQuiet() {
        // by phone, a sign-up with SMS confirmation, and by email
        for (int mode = 0; mode < 3; mode++) {
            server.options().addProperty("advanceLogin", mode == 0);
            server.options().addProperty("smsOpt", mode == 1);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil(splash::isFinishing);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup();
            main = controller.get();
            ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_profile);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment login = shown();
            View progress = login.requireView().findViewById(R.id.button_progress);
            if (mode == 1) click(login, R.id.switch_btn);
            // Every field is filled in each mode so that whichever form is shown passes its checks
            // and sends a request.
            type(login, R.id.phone_et, "09125555555");
            type(login, R.id.email_et, mode == 2 ? "demo@example.com" : "new@example.com");
            type(login, R.id.pass_et, "demo1234");
            type(login, R.id.repeatPass_et, "demo1234");
            click(login, R.id.login_btn);
            // The activity is paused, stopped and destroyed right after the tap, before the
            // server's reply arrives.
            controller.pause().stop().destroy();
            // The late reply must still hide the progress view and must start no activity, such as
            // the confirmation screen for modes 0 and 1.
            waitUntil(() -> progress.getVisibility() == View.GONE);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
