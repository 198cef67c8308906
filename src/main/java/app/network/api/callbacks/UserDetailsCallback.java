/*
 * Reports a user details request: the details, a forbidden signal, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.UserDetails;

public interface UserDetailsCallback {

    void onSuccess(UserDetails userDetails);

    void onForbidden();

    void onError();
}
