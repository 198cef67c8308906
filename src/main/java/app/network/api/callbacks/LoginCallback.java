/*
 * Reports a login: the token string on success, or a bare error.
 */
package app.network.api.callbacks;

public interface LoginCallback {

    void onSuccess(String token);

    void onError();
}
