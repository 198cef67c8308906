/*
 * Turns a server error body into a short toast. Gson parses the text, a message field is taken
 * when one is present, and any parse or type failure falls back to the localized general error
 * text, so every call shows exactly one toast on the given context.
 */
package app.helpers;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import com.ixmera.android.digikalatheme.R;

/**
 * Shows the message of a server error body ("message", else "msg"); a body without one shows the
 * general error text.
 */
public class ErrorHandler {

    public static void handle(Context context, String errorBody) {
        String message = null;
        try {
            // A null or empty body makes Gson return null instead of throwing, so it reaches the
            // fallback through the null check below; malformed JSON throws JsonParseException.
            JsonElement element = new Gson().fromJson(errorBody, JsonElement.class);
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // When both keys are present, "message" wins and "msg" is never read.
                if (object.has("message")) {
                    // A value that is not a plain primitive throws here and is caught below; for
                    // example {"message":null} has the key but yields JsonNull, so the general
                    // error text is shown.
                    message = object.get("message").getAsString();
                } else if (object.has("msg")) {
                    message = object.get("msg").getAsString();
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            message = null;
        }
        if (message == null) {
            // The fallback also covers a body that is valid JSON but is not an object, such as an
            // array or a bare string.
            message = context.getString(R.string.error_occurred);
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
