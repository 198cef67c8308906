/*
 * Wraps one private SharedPreferences file that holds the auth token, a logged-in flag and two
 * splash settings. Every write uses apply, so it is saved to disk in the background while later
 * reads in the process already see the new value.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session and splash settings, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_SPLASH_URL = "splash_url";
    private static final String KEY_SPLASH_LOGO = "splash_logo";

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        // This returns an empty string, not null, when no token has been saved.
        return prefs.getString(KEY_TOKEN, "");
    }

    public void saveToken(String token) {
        // Saving a token does not change the logged-in flag; setLoggedIn is a separate write.
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public String getCachedBackgroundUrl() {
        // This returns an empty string when no splash URL has been saved.
        return prefs.getString(KEY_SPLASH_URL, "");
    }

    public void saveSplashUrl(String url) {
        prefs.edit().putString(KEY_SPLASH_URL, url).apply();
    }

    public boolean isSplashLogoEnabled() {
        // The default is true, so the splash logo shows until it is switched off.
        return prefs.getBoolean(KEY_SPLASH_LOGO, true);
    }

    public void saveShowSplashLogo(boolean show) {
        prefs.edit().putBoolean(KEY_SPLASH_LOGO, show).apply();
    }
}
