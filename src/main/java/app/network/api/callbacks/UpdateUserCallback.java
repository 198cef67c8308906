/*
 * Reports a user update as success, forbidden or error, none of them carrying data.
 */
package app.network.api.callbacks;

public interface UpdateUserCallback {

    void onSuccess();

    void onForbidden();

    void onError();
}
