package app.cart;

import android.content.Context;
import android.widget.Toast;

import com.ixmera.android.digikalatheme.R;

/**
 * A utility class for showing Toast notifications to the user.
 */
public class ToastUtils {

    /**
     * Displays a short duration toast with the provided message.
     * @param context The current application context.
     * @param message The text to be displayed.
     */
    public static void showToast(Context context, String message) {
        // The context must be able to show a toast; each call shows the message briefly.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Displays a generic error toast using a string resource.
     * @param context The current application context.
     */
    public static void showErrorToast(Context context) {
        // The message comes from string resources, so it follows the device locale.
        showToast(context, context.getResources().getString(R.string.error_occurred));
    }

    /**
     * Displays a specific warning prompting the user to log in again.
     * @param context The current application context.
     */
    public static void showSignInAgainToast(Context context) {
        showToast(context, context.getResources().getString(R.string.you_must_sign_in_again));
    }
}
